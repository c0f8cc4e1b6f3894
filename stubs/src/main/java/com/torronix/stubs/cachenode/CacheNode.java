/*
 * Stand-in for the Develocity build cache node and for the server's check-in that names the Edges
 * (neither is served by any registry). Entries are kept in memory; every Edge serves the same
 * entries from a port of its own and answers its ping after the delay given for it.
 *
 *   GET  <base>/cache/<key>  -> 200 with the entry, 404 when there is none
 *   PUT  <base>/cache/<key>  -> 201 stored, 413 when larger than the maximum size
 *        (both 401 without the credentials, when credentials are set: Basic user:password or
 *        Bearer token)
 *   POST <base>/check-in     -> {"edge":null,"edges":[{"identifier","locationName","publicAddress"}]}
 *   GET  <edge>/ping         -> 200 after the Edge's delay
 *   GET/PUT <edge>/cache/<key> as above
 *   An Edge given a negative delay is down: it answers everything with 503.
 *
 * Run: java -cp stubs.jar com.torronix.stubs.cachenode.CacheNode <port> [--user U:P] [--token T]
 *        [--max-size BYTES] [--edge NAME=PING_DELAY_MS]...
 */
package com.torronix.stubs.cachenode;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CacheNode implements AutoCloseable {

    private final Map<String, byte[]> entries = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<HttpServer> servers = new ArrayList<>();
    private final Map<String, String> edgeAddresses = new LinkedHashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final String expectedAuthorization;
    private final long maxEntrySize;

    /**
     * @param credentials "user:password" (Basic), "Bearer token", or null for no check
     * @param edges the Edges' names and ping delays in milliseconds, in the order check-in lists them
     */
    public CacheNode(int port, String credentials, long maxEntrySize, Map<String, Long> edges) throws IOException {
        this.expectedAuthorization = credentials == null ? null
            : credentials.startsWith("Bearer ") ? credentials
            : "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.ISO_8859_1));
        this.maxEntrySize = maxEntrySize;
        HttpServer server = start(port, "server", false);
        server.createContext("/check-in", this::checkIn);
        for (Map.Entry<String, Long> edge : edges.entrySet()) {
            long delay = edge.getValue();
            HttpServer edgeServer = start(0, edge.getKey(), delay < 0);
            edgeServer.createContext("/ping", ex -> {
                requests.add(edge.getKey() + " GET /ping");
                sleep(Math.max(delay, 0));
                respond(ex, delay < 0 ? 503 : 200, new byte[0]);
            });
            edgeAddresses.put(edge.getKey(), address(edgeServer));
        }
    }

    public static void main(String[] args) throws IOException {
        String credentials = null;
        long maxSize = Long.MAX_VALUE;
        Map<String, Long> edges = new LinkedHashMap<>();
        for (int i = 1; i < args.length; i += 2) {
            switch (args[i]) {
                case "--user": credentials = args[i + 1]; break;
                case "--token": credentials = "Bearer " + args[i + 1]; break;
                case "--max-size": maxSize = Long.parseLong(args[i + 1]); break;
                case "--edge":
                    String[] edge = args[i + 1].split("=", 2);
                    edges.put(edge[0], Long.parseLong(edge[1]));
                    break;
                default: throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        CacheNode node = new CacheNode(Integer.parseInt(args[0]), credentials, maxSize, edges);
        System.out.println("Cache node listening on " + node.baseUrl() + ", Edges " + node.edgeAddresses);
    }

    private HttpServer start(int port, String name, boolean down) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/cache/", ex -> {
            if (down) {
                requests.add(name + " " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " 503");
                respond(ex, 503, new byte[0]);
            } else {
                cache(name, ex);
            }
        });
        server.setExecutor(executor);
        server.start();
        servers.add(server);
        return server;
    }

    private static String address(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public String baseUrl() {
        return address(servers.get(0));
    }

    public String edgeUrl(String name) {
        return edgeAddresses.get(name);
    }

    /**
     * Each request as "{server or Edge name} {method} {path} {status}".
     */
    public List<String> requests() {
        return requests;
    }

    @Override
    public void close() {
        servers.forEach(s -> s.stop(0));
        executor.shutdownNow();
    }

    private void cache(String name, HttpExchange ex) throws IOException {
        String key = ex.getRequestURI().getPath().substring("/cache/".length());
        int status;
        byte[] body = new byte[0];
        if (expectedAuthorization != null && !expectedAuthorization.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            status = 401;
            ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"cache\"");
        } else if (ex.getRequestMethod().equals("GET")) {
            byte[] entry = entries.get(key);
            status = entry == null ? 404 : 200;
            body = entry == null ? body : entry;
        } else if (ex.getRequestMethod().equals("PUT")) {
            String length = ex.getRequestHeaders().getFirst("Content-Length");
            if (length != null && Long.parseLong(length) > maxEntrySize) {
                status = 413;
            } else {
                entries.put(key, ex.getRequestBody().readAllBytes());
                status = 201;
            }
        } else {
            status = 405;
        }
        requests.add(name + " " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + status);
        respond(ex, status, body);
    }

    private void checkIn(HttpExchange ex) throws IOException {
        requests.add("server " + ex.getRequestMethod() + " /check-in");
        StringBuilder json = new StringBuilder("{\"edge\":null,\"edges\":[");
        edgeAddresses.forEach((name, address) -> json.append(json.charAt(json.length() - 1) == '[' ? "" : ",")
            .append("{\"identifier\":\"").append(name).append("\",\"locationName\":\"").append(name)
            .append("\",\"publicAddress\":\"").append(address).append("\"}"));
        ex.getResponseHeaders().set("Content-Type", "application/json");
        respond(ex, 200, json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void respond(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.getRequestBody().readAllBytes();
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
