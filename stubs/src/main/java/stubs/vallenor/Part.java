// A stateful piece of the vallenor stand-in server (VallenorServer): devices, downloads, anything that keeps state in
// memory between requests. Each part is its own file in this package, registered by one line in VallenorServer.PARTS.
package stubs.vallenor;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

public interface Part {
    /**
     * Answers the request for https://{@code host}/{@code path} (path without the leading "/", query in
     * exchange.getRequestURI().getRawQuery()) and returns true, or returns false without touching the exchange when
     * this part doesn't answer it. The server closes the exchange afterwards.
     */
    boolean handle(HttpExchange exchange, String host, String path) throws IOException;
}
