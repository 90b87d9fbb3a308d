// Stand-in for the update and report servers that the app names by fixed https:// addresses: a small
// HTTPS server on 127.0.0.1, reached through a CONNECT proxy on 127.0.0.1 that the JVM's
// https.proxyHost/https.proxyPort settings send those requests to. Its certificate, made for those
// host names with the JDK's keytool, is the one that HttpsURLConnection trusts while it runs.
package com.lannotor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public final class StubServer {
    private static final String[] HOSTS = {"updates-primary.example", "updates-secondary.example", "reports.example"};
    private static final char[] PASSWORD = "stubserver".toCharArray();
    private static SSLContext tls;

    private final HttpsServer server;
    private final ServerSocket proxy;
    private final File servedDir;
    private final File outboxDir;
    private SSLSocketFactory appFactory;

    private StubServer(File servedDir, File outboxDir) throws Exception {
        this.servedDir = servedDir;
        this.outboxDir = outboxDir;
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/", this::handle);
        proxy = new ServerSocket(0, 50, server.getAddress().getAddress());
    }

    /** Serves GETs from servedDir (by the request's path), stores report posts in outboxDir. */
    public static StubServer start(File servedDir, File outboxDir) throws Exception {
        StubServer stub = new StubServer(servedDir, outboxDir);
        stub.server.start();
        Thread acceptor = new Thread(stub::acceptTunnels, "stub-proxy");
        acceptor.setDaemon(true);
        acceptor.start();
        stub.appFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls().getSocketFactory());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(stub.proxy.getLocalPort()));
        System.setProperty("http.nonProxyHosts", "");
        return stub;
    }

    public void stop() {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        System.clearProperty("http.nonProxyHosts");
        HttpsURLConnection.setDefaultSSLSocketFactory(appFactory);
        try {
            proxy.close();
        } catch (IOException ignored) {
        }
        server.stop(0);
    }

    /** A key pair and certificate for HOSTS, made once a run with keytool and trusted by the client side. */
    private static synchronized SSLContext tls() throws Exception {
        if (tls == null) {
            File store = File.createTempFile("stubserver", ".p12");
            store.delete();
            store.deleteOnExit();
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                    "-dname", "CN=" + HOSTS[0], "-ext", "SAN=dns:" + String.join(",dns:", HOSTS), "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", new String(PASSWORD)).inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, PASSWORD);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, PASSWORD);
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(keys);
            tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        }
        return tls;
    }

    /** Answers each CONNECT with a tunnel to the HTTPS server. */
    private void acceptTunnels() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                InputStream in = client.getInputStream();
                StringBuilder head = new StringBuilder();
                while (!head.toString().endsWith("\r\n\r\n")) {
                    int b = in.read();
                    if (b < 0) {
                        break;
                    }
                    head.append((char) b);
                }
                // The CONNECT head is read but its host and port are ignored, and no CONNECT
                // method is checked: every tunnel goes to this one HTTPS server, whereas an HTTP
                // CONNECT proxy opens a connection to the host and port the request names.
                Socket target = new Socket(server.getAddress().getAddress(), server.getAddress().getPort());
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                pipe(in, target.getOutputStream(), target);
                pipe(target.getInputStream(), client.getOutputStream(), client);
            } catch (IOException e) {
                // the proxy was closed by stop()
            }
        }
    }

    private static void pipe(InputStream from, OutputStream to, Socket closeAtEnd) {
        Thread thread = new Thread(() -> {
            try {
                from.transferTo(to);
            } catch (IOException ignored) {
            } finally {
                try {
                    closeAtEnd.close();
                } catch (IOException ignored) {
                }
            }
        }, "stub-tunnel");
        thread.setDaemon(true);
        thread.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                takeMail(exchange);
            } else {
                // Only the request path picks the file and the Host header is never read, so the
                // same path asked of any name in HOSTS returns the same file from servedDir.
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
