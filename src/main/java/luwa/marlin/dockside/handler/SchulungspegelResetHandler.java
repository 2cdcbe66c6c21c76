/*
 * Resets the training stations over HTTP by calling zurücksetzen on a Vorbereitung built over the
 * injected data source, off the IO thread, and answers only once that call has returned.
 */
package luwa.marlin.dockside.handler;

import io.undertow.server.HttpHandler;
import io.undertow.server.HttpServerExchange;
import io.undertow.util.Headers;

import java.sql.SQLException;

import javax.sql.DataSource;

import luwa.marlin.dockside.schulungspegel.Vorbereitung;
import luwa.marlin.logging.Logger;

/**
 * HTTP Handler, der die Schulungspegel und Schulungsaccounts zurücksetzt und erst danach antwortet.
 */
public class SchulungspegelResetHandler implements HttpHandler {

    private final DataSource dataSource;

    public SchulungspegelResetHandler(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void handleRequest(HttpServerExchange exchange) throws SQLException {
        // Das Zurücksetzen blockiert, daher läuft es nicht im IO-Thread
        if (exchange.isInIoThread()) {
            // dispatch runs this same handler again on a worker thread, and the return keeps the
            // IO thread from going on with the request.
            exchange.dispatch(this);
            return;
        }

        Logger.log().info("Zurücksetzen der Schulungspegel über HTTP-Request ausgelöst");

        // If this throws an SQLException, the exception leaves handleRequest and the success text
        // below is never sent.
        new Vorbereitung(dataSource).zurücksetzen();

        exchange.getResponseHeaders().put(Headers.CONTENT_TYPE, "text/plain");
        exchange.getResponseSender().send("Schulungspegel zurückgesetzt");
    }

}
