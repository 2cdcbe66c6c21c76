/*
 * Answers any request with the plain-text body OK, without reading the request or touching shared
 * state, so it serves as a liveness check.
 */
package luwa.marlin.dockside.handler;

import io.undertow.server.HttpHandler;
import io.undertow.server.HttpServerExchange;
import io.undertow.util.Headers;

/**
 * HTTP Handler, der meldet, dass der Dienst läuft.
 */
public class HealthHandler implements HttpHandler {

    @Override
    public void handleRequest(HttpServerExchange exchange) {
        exchange.getResponseHeaders().put(Headers.CONTENT_TYPE, "text/plain");
        exchange.getResponseSender().send("OK");
    }

}
