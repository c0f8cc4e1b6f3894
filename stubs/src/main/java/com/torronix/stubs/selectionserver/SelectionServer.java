/*
 * Stand-in for the Develocity server's Predictive Test Selection service (no registry serves it).
 * It decides by a plain rule, not by a model:
 *
 *   POST <base>/<toolType>/v2  (gzipped Smile SelectTestsRequest, answered with a Smile
 *        SelectTestsResponse of result type SELECT_TESTS)
 *     - must-run tests are always selected (reason 0 "must run");
 *     - on the first request it sees for a project and test target, every candidate test class is
 *       selected (reason 1 "first request for this test target");
 *     - on later requests, a candidate class is selected when its input changed or is new since the
 *       last request for that target (reason 2 "class changed"), and otherwise not selected
 *       (not-selected reason 1 "class unchanged"). The client keys a class file's input by its
 *       class name, hashed like the class name hash, so a class and its input share one hash.
 *     With an access key set, a request without "Authorization: Bearer <key>" gets 401.
 *   POST <base>/coverage  (a gzipped Smile coverage upload: buildScanId, projectCoordinates,
 *        targetPath, inputFingerprint and coverageData, the last two binary) -> 204; kept in memory
 *   GET  <base>/coverage?projectCoordinates=&targetPath=&inputFingerprint=<base64url>&buildIds=...
 *        -> Smile {"partialCoverageData":[{"buildId","coverageData"}]}: the uploads of the asked
 *        builds for that target and fingerprint
 *
 * Loopback only. Run: java -cp stubs.jar com.torronix.stubs.selectionserver.SelectionServer <port>
 * [--access-key KEY]; the base is http://127.0.0.1:<port>/predictive-test-selection/
 */
package com.torronix.stubs.selectionserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.dataformat.smile.SmileFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

public final class SelectionServer implements AutoCloseable {

    public static final String BASE_PATH = "/predictive-test-selection/";

    private final ObjectMapper smile = new ObjectMapper(new SmileFactory());
    private final Map<String, Map<String, Long>> lastInputsByTarget = new ConcurrentHashMap<>();
    private final List<JsonNode> coverageUploads = new ArrayList<>();
    private final String accessKey;
    private final HttpServer server;

    public SelectionServer(int port, String accessKey) throws IOException {
        this.accessKey = accessKey;
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(BASE_PATH, this::handle);
        server.start();
    }

    public URI baseUri() {
        return URI.create("http://127.0.0.1:" + server.getAddress().getPort() + BASE_PATH);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(BASE_PATH.length());
            if (accessKey != null && !("Bearer " + accessKey).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                respond(exchange, 401, null, new byte[0]);
            } else if (path.equals("coverage") && "GET".equals(exchange.getRequestMethod())) {
                respond(exchange, 200, "application/x-jackson-smile", smile.writeValueAsBytes(coverage(exchange.getRequestURI().getRawQuery())));
            } else if (!"POST".equals(exchange.getRequestMethod())) {
                respond(exchange, 405, null, new byte[0]);
            } else if (path.equals("coverage")) {
                JsonNode upload = smile.readTree(readBody(exchange));
                synchronized (this) {
                    coverageUploads.add(upload);
                }
                respond(exchange, 204, null, null);
            } else if (path.matches("[a-z-]+/v2")) {
                JsonNode request = smile.readTree(readBody(exchange));
                respond(exchange, 200, "application/x-jackson-smile", smile.writeValueAsBytes(select(request)));
            } else {
                respond(exchange, 404, null, new byte[0]);
            }
        } catch (RuntimeException e) {
            respond(exchange, 500, null, new byte[0]);
        } finally {
            exchange.close();
        }
    }

    private ObjectNode select(JsonNode request) {
        String target = request.path("projectCoordinates").asText() + " " + request.path("targetPath").asText();
        Map<String, Long> inputs = new HashMap<>();
        request.path("inputs").fields().forEachRemaining(e -> inputs.put(e.getKey(), e.getValue().asLong()));
        Map<String, Long> previous = lastInputsByTarget.put(target, inputs);

        ObjectNode response = smile.createObjectNode();
        response.put("resultType", "SELECT_TESTS");
        ObjectNode selected = response.putObject("selectedTests");
        ObjectNode notSelected = response.putObject("notSelectedTests");
        ObjectNode selectedReasons = response.putObject("selectionReasonDescriptions");
        ObjectNode notSelectedReasons = response.putObject("nonSelectionReasonDescriptions");
        for (JsonNode hash : request.path("mustRunTests")) {
            add(selected, selectedReasons, 0, "must run", hash);
        }
        for (JsonNode hash : request.path("candidateTests")) {
            String key = String.valueOf(hash.asLong());
            if (previous == null) {
                add(selected, selectedReasons, 1, "first request for this test target", hash);
            } else if (!inputs.containsKey(key) || !inputs.get(key).equals(previous.get(key))) {
                add(selected, selectedReasons, 2, "class changed", hash);
            } else {
                add(notSelected, notSelectedReasons, 1, "class unchanged", hash);
            }
        }
        JsonNode profile = request.path("options").path("profile");
        response.put("selectionProfile", profile.isTextual() ? profile.asText() : "STANDARD");
        response.putArray("buildIdsForCoverage");
        return response;
    }

    private synchronized ObjectNode coverage(String query) throws IOException {
        Map<String, List<String>> parameters = new HashMap<>();
        for (String parameter : query.split("&")) {
            int eq = parameter.indexOf('=');
            parameters.computeIfAbsent(parameter.substring(0, eq), k -> new ArrayList<>()).add(URLDecoder.decode(parameter.substring(eq + 1), StandardCharsets.UTF_8));
        }
        ObjectNode response = smile.createObjectNode();
        ArrayNode data = response.putArray("partialCoverageData");
        for (JsonNode upload : coverageUploads) {
            if (parameters.get("buildIds").contains(upload.path("buildScanId").asText())
                && parameters.get("projectCoordinates").get(0).equals(upload.path("projectCoordinates").asText())
                && parameters.get("targetPath").get(0).equals(upload.path("targetPath").asText())
                && parameters.get("inputFingerprint").get(0).equals(Base64.getUrlEncoder().encodeToString(upload.path("inputFingerprint").binaryValue()))) {
                data.addObject().put("buildId", upload.path("buildScanId").asText()).put("coverageData", upload.path("coverageData").binaryValue());
            }
        }
        return response;
    }

    private static void add(ObjectNode testsByReason, ObjectNode descriptions, int reason, String description, JsonNode classNameHash) {
        String key = String.valueOf(reason);
        descriptions.put(key, description);
        ArrayNode tests = testsByReason.has(key) ? (ArrayNode) testsByReason.get(key) : testsByReason.putArray(key);
        tests.addObject().put("classNameHash", classNameHash.asLong());
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
                body = in.readAllBytes();
            }
        }
        return body;
    }

    private static void respond(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        String key = args.length > 2 && args[1].equals("--access-key") ? args[2] : null;
        SelectionServer server = new SelectionServer(Integer.parseInt(args[0]), key);
        System.out.println("Selection server at " + server.baseUri());
    }
}
