// Stand-in for the update and report servers that the app names by fixed http:// addresses: a small
// HTTP server on 127.0.0.1 that the JVM's http.proxyHost/http.proxyPort settings send those requests to.
package com.lannotor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public final class StubServer {
    private final HttpServer server;
    private final File servedDir;
    private final File outboxDir;

    private StubServer(File servedDir, File outboxDir) throws IOException {
        this.servedDir = servedDir;
        this.outboxDir = outboxDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    /** Serves GETs from servedDir (by the request's path), stores report posts in outboxDir. */
    public static StubServer start(File servedDir, File outboxDir) throws IOException {
        StubServer stub = new StubServer(servedDir, outboxDir);
        stub.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stub.server.getAddress().getPort()));
        System.setProperty("http.nonProxyHosts", "");
        return stub;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                takeMail(exchange);
            } else {
                File file = new File(servedDir, exchange.getRequestURI().getPath());
                if (file.isFile()) {
                    answer(exchange, 200, Files.readAllBytes(file.toPath()));
                } else {
                    answer(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        } finally {
            exchange.close();
        }
    }

    private void takeMail(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String recipient = form.get("recipient");
        if (recipient == null || recipient.isEmpty()) {
            answer(exchange, 400, "error: no recipient".getBytes(StandardCharsets.UTF_8));
            return;
        }
        outboxDir.mkdirs();
        String mail = "recipient: " + recipient + "\nsender: " + form.getOrDefault("sender", "")
                + "\nfilename: " + form.getOrDefault("filename", "") + "\n" + form.getOrDefault("content", "");
        File file = File.createTempFile("mail_", ".txt", outboxDir);
        Files.write(file.toPath(), mail.getBytes(StandardCharsets.UTF_8));
        answer(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
