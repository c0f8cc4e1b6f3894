/*
 * Stand-in for the build scan server that the agents publish to (not served by any registry). It
 * answers the token request and the upload, keeps each uploaded scan in a folder, and reads the
 * scan's header back so a caller can see what arrived. Tool-neutral: the tool comes from the path.
 *
 *   POST <server>/scans/publish/<tool>/<agentVersion>/token  -> {"id","url","uploadUrl","uploadToken"}
 *   POST <uploadUrl> (gzipped scan, X-Upload-Token)          -> {"id","url","scanUrl"} (scan-ack), stored as <dir>/<id>.scan
 *   GET  <server>/s/<id>                                     -> {"id","toolType","toolVersion","agentVersion","size","events"}
 *
 * Run: java -cp stubs.jar com.torronix.stubs.scanserver.ScanServer <port> <dir>
 */
package com.torronix.stubs.scanserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

public final class ScanServer implements AutoCloseable {

    /** The scan file's first two bytes. */
    static final int SCAN_MAGIC = 10437;

    private final HttpServer server;
    private final Path dir;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    public ScanServer(int port, Path dir) throws IOException {
        this.dir = Files.createDirectories(dir);
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/scans/publish/", this::token);
        server.createContext("/scans/upload/", this::upload);
        server.createContext("/s/", this::read);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        ScanServer s = new ScanServer(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Scan server listening on " + s.baseUrl() + ", keeping scans in " + s.dir.toAbsolutePath());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The stored scan of an id. */
    public Path scanFile(String id) {
        return dir.resolve(id + ".scan");
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void token(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().split("/");
        // ["", "scans", "publish", tool, agentVersion, "token"]
        if (!"POST".equals(ex.getRequestMethod()) || path.length != 6 || !"token".equals(path[5])) {
            respond(ex, 404, "{\"message\":\"Unknown token request\"}");
            return;
        }
        readAll(ex.getRequestBody());
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 13);
        String token = UUID.randomUUID().toString();
        tokens.put(id, token);
        respond(ex, 200, "{\"id\":\"" + id + "\",\"url\":\"" + baseUrl() + "s/" + id + "\",\"uploadUrl\":\""
            + baseUrl() + "scans/upload/" + path[3] + "/" + id + "\",\"uploadToken\":\"" + token + "\"}");
    }

    private void upload(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().split("/");
        String id = path[path.length - 1];
        String token = tokens.get(id);
        String sent = ex.getRequestHeaders().getFirst("X-Upload-Token");
        if (!"POST".equals(ex.getRequestMethod()) || token == null || sent == null
            || !token.equals(new String(Base64.getDecoder().decode(sent), StandardCharsets.UTF_8))) {
            respond(ex, 403, "{\"message\":\"Invalid upload token\",\"retryable\":false}");
            return;
        }
        byte[] payload = readAll(ex.getRequestBody());
        String sha = ex.getRequestHeaders().getFirst("X-Payload-Sha512");
        if (sha != null && !sha.equals(Base64.getEncoder().withoutPadding().encodeToString(sha512(payload)))) {
            respond(ex, 400, "{\"message\":\"Payload checksum mismatch\",\"retryable\":true}");
            return;
        }
        byte[] scan = "gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))
            ? readAll(new GZIPInputStream(new ByteArrayInputStream(payload))) : payload;
        String header;
        try {
            header = readHeader(id, scan);
        } catch (IOException e) {
            respond(ex, 400, "{\"message\":\"Not a scan: " + e.getMessage() + "\",\"retryable\":false}");
            return;
        }
        Files.write(scanFile(id), scan);
        tokens.remove(id);
        System.out.println("Received scan " + header);
        respond(ex, 200, "application/vnd.gradle.scan-ack+json", "{\"id\":\"" + id + "\",\"url\":\"" + baseUrl() + "s/" + id
            + "\",\"scanUrl\":\"" + baseUrl() + "s/" + id + "\"}");
    }

    private void read(HttpExchange ex) throws IOException {
        String id = ex.getRequestURI().getPath().substring("/s/".length());
        Path file = scanFile(id);
        if (id.isEmpty() || id.contains("/") || !Files.isRegularFile(file)) {
            respond(ex, 404, "{\"message\":\"No scan " + id + "\"}");
        } else {
            respond(ex, 200, readHeader(id, Files.readAllBytes(file)));
        }
    }

    /** Reads a scan's header: magic number, format version, then the tool type and versions. */
    static String readHeader(String id, byte[] scan) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(scan));
        if (in.readUnsignedShort() != SCAN_MAGIC) {
            throw new IOException("bad magic number");
        }
        int format = in.readUnsignedShort();
        in.readUnsignedShort(); // length of the tool header
        String header = "{\"id\":\"" + id + "\",\"format\":" + format + ",\"toolType\":\"" + in.readUTF() + "\",\"toolVersion\":\""
            + in.readUTF() + "\",\"agentVersion\":\"" + in.readUTF() + "\",\"size\":" + scan.length;
        int events = countEvents(in);
        return header + (events >= 0 ? ",\"events\":" + events : "") + "}";
    }

    /**
     * Counts the event frames of the gzipped stream after the header: each frame is a flags varint,
     * a varint for each of its four fields (type, time, duration and sequence deltas) whose bit is
     * clear, then the length-prefixed event data. Gives -1 when the stream is not in that form.
     */
    static int countEvents(InputStream rest) {
        try (InputStream in = new GZIPInputStream(rest)) {
            int events = 0;
            int flags;
            while ((flags = in.read()) >= 0) {
                flags = (int) readVarLong(in, flags);
                for (int bit = 0; bit < 4; bit++) {
                    // a clear bit marks a field that is present
                    if ((flags & (1 << bit)) == 0) {
                        readVarLong(in, in.read());
                    }
                }
                long length = readVarLong(in, in.read());
                in.skipNBytes(length);
                events++;
            }
            return events;
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    /** A varint of 7-bit groups, low group first, whose first byte was already read. */
    private static long readVarLong(InputStream in, int first) throws IOException {
        long value = 0;
        int b = first;
        for (int shift = 0; ; shift += 7) {
            if (b < 0 || shift > 63) {
                throw new IOException("Truncated varint");
            }
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
            b = in.read();
        }
    }

    private static byte[] sha512(byte[] bytes) {
        try {
            return MessageDigest.getInstance("SHA-512").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void respond(HttpExchange ex, int status, String json) throws IOException {
        respond(ex, status, "application/json", json);
    }

    private static void respond(HttpExchange ex, int status, String contentType, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
