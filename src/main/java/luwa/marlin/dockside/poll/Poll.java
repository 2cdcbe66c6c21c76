/*
 * Processes the copy-request queue once per call to perform. It opens one connection with
 * auto-commit on and reads every request whose erledigt column is null, oldest first. It copies
 * each request's source station into its target through CopyToTestStation, and only then marks the
 * request as done.
 */
package luwa.marlin.dockside.poll;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import luwa.marlin.dockside.testpegel.CopyRequest;
import luwa.marlin.dockside.testpegel.CopyRequestQueue;
import luwa.marlin.dockside.testpegel.CopyToTestStation;
import luwa.marlin.logging.Logger;

/**
 * Pollt die {@link CopyRequestQueue Warteschlange für Kopieranfragen} von Abonnsenten-OhyDs zum Erzeugen von
 * Schulungs- und Übungspegel.
 *
 */
public class Poll {

    private final DataSource dataSource;

    public Poll(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void perform() {
        Logger.log().info("Polle Kopieranfrage-Warteschlange");

        // The connection is closed by try-with-resources. An SQLException is only logged and not
        // rethrown, so the calling poller thread keeps running and can poll again.
        try (Connection connection = dataSource.getConnection()) {
            // With auto-commit on, each copy and delete statement commits on its own rather than
            // per request.
            connection.setAutoCommit(true);
            processCopyRequests(connection);
        } catch (SQLException e) {
            Logger.log().stackTrace(e);
        }
    }

    private void processCopyRequests(Connection connection) throws SQLException {
        CopyRequestQueue requestQueue = new CopyRequestQueue(connection);
        List<CopyRequest> requests = requestQueue.pendingRequests();

        if (requests.isEmpty()) {
            Logger.log().info("Kopieranfrage-Warteschlange ist leer. Nichts zu tun.");
            return;
        } else {
            Logger.log().info(requests.size() + " Kopieranfragen in der Warteschlange.");
        }

        for (CopyRequest request : requests) {
            long startTime = System.nanoTime();
            processCopyRequest(request, connection);
            // The request is marked done only after copy returns. If copy throws, the loop stops,
            // this request keeps erledigt null, and the next poll picks it up again.
            requestQueue.remove(request);
            long endTime = System.nanoTime();
            // The nanosecond difference is divided by 1,000,000 to give milliseconds, so 2,500,000
            // ns is logged as 2.5 ms.
            Logger.log().info("[Benchmark] Abarbeiten der Kopieranfrage für Messstelle " + request.target() +
                " dauerte " + ((double)(endTime - startTime))/1_000_000 + " ms");
        }
    }

    private void processCopyRequest(CopyRequest request, Connection connection) throws SQLException {
        CopyToTestStation.copy(connection, request);
    }

}
