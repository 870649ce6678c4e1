/*
 * Starts an HttpServer on a free loopback port. It answers every request with 200 and no body, and
 * appends each request's path and query to hits. url gives the base, ending in "/", for tests to
 * use as endUrl, and stop must run after each test.
 */
package com.nordelin.ad;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A local HTTP server in the place of the ad's tracking host (its endUrl): answers 200 and records each request. */
final class TrackingRecorder {
    /**
     * Synchronized because the server's handler thread adds entries while the test thread reads
     * them.
     */
    final List<String> hits = Collections.synchronizedList(new ArrayList<String>());
    final String url;
    private final HttpServer server;

    TrackingRecorder() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                hits.add(ex.getRequestURI().toString());
                // A length of -1 sends the 200 with no response body.
                ex.sendResponseHeaders(200, -1);
                ex.close();
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    void stop() {
        server.stop(0);
    }
}
