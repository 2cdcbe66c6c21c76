package luwa.marlin.dockside.poll;

import java.util.concurrent.ArrayBlockingQueue;

import javax.sql.DataSource;

import luwa.marlin.logging.Logger;

import org.joda.time.Period;

/**
 * Pollt periodisch oder über {@link #trigger()} die
 * {@link luwa.marlin.dockside.testpegel.CopyRequestQueue Warteschlange für Kopieranfragen}
 *
 */
public class Poller {

    private final DataSource dataSource;
    private final ArrayBlockingQueue<Boolean> triggerQueue;
    private final Thread pollerThread;
    private final Thread triggerThread;

    public Poller(DataSource dataSource, Period period) {
        this.dataSource = dataSource;
        // Capacity one coalesces triggers: while a poll is pending, further offers are dropped, so
        // a burst of triggers causes at most one extra poll.
        triggerQueue = new ArrayBlockingQueue<>(1);
        pollerThread = new Thread(this::runPoller);
        triggerThread = new Thread(new PeriodicTriggerRunnable(period));
    }

    /**
     * Führt das Pollen der Warteschlange für Kopineranfragen aus.
     */
    public void start() {
        pollerThread.start();
        triggerThread.start();
    }

    /**
     * Fordert das Pollen der Warteschlange für Kopineranfragen an. Das Pollen erfolgt asynchron in einem anderen
     * Thread.
     */
    public void trigger() {
        // Liegt bereits ein Trigger in der Warteschlange, hat dieser Aufruf keine Auswirkung
        triggerQueue.offer(true);
    }

    private void runPoller() {
        try {
            for (;;) {
                // Only a false entry ends the loop; trigger() only ever offers true.
                if (!triggerQueue.take())
                    break;
                new Poll(dataSource).perform();
            }
        } catch (InterruptedException e) {
            Logger.log().stackTrace(e);
        }
    }

    /**
     * Eigenes {@link Runnable Runnable} zum periodischen Pollen der Warteschlange für Kopieranfragen von
     * Subscriber-OhyDs auslösen kann.
     */
    private class PeriodicTriggerRunnable implements Runnable {

        private volatile boolean running;
        private final Period period;

        /**
         * Erzeugt einen Runnable, der den Poller in festen zeitlichen Abständen triggert.
         * @param period Zeitliche Abstand der Trigger
         */
        PeriodicTriggerRunnable(Period period) {
            this.period = period;
        }

        @Override
        public void run() {
            running = true;
            // An interrupt during sleep is only logged and the loop goes on, so interrupting this
            // thread does not stop it.
            while(running) {
                Logger.log().info("Periodischer Trigger");
                trigger();
                try {
                    // The Period is converted to a fixed duration; a period containing months or
                    // years cannot be converted and throws here.
                    Thread.sleep(period.toStandardDuration().getMillis());
                } catch (InterruptedException e) {
                    Logger.log().stackTrace(e);
                }
            }
        }

    }

}
