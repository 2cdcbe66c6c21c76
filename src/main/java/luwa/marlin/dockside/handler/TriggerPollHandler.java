package luwa.marlin.dockside.handler;

import io.undertow.server.HttpHandler;
import io.undertow.server.HttpServerExchange;

import luwa.marlin.dockside.poll.Poller;
import luwa.marlin.logging.Logger;

/**
 * HTTP Handler, der die HTTP-Requests an den Pegeltest-Manager entgegennimmt und die Warteschlange für Kopineranfragen
 * zum Pollen auffordert.
 *
 */
public class TriggerPollHandler implements HttpHandler {

    private final Poller poller;

    public TriggerPollHandler(Poller poller) {
        this.poller = poller;
    }

    @Override
    public void handleRequest(HttpServerExchange exchange) {
        // Undertow calls handlers on an IO thread; dispatch re-runs this handler on a worker
        // thread so the code below never blocks IO.
        if (exchange.isInIoThread()) {
            exchange.dispatch(this);
            return;
        }

        Logger.log().info("Trigger zum Pollen der Kopieranfrage-Warteschlange über HTTP-Request ausgelöst");

        // Schiebe Trigger in Warteschlage des Pollers
        poller.trigger();
    }

}
