/*
 * Stand-in for the build scan server (the real server cannot be had), on loopback. It keeps scans in
 * a folder, each as <id>.json (its metadata) and <id>.scan (its data), and answers:
 *
 *   the agents' publishing (Gradle, sbt; the tool comes from the path):
 *   POST <server>/scans/publish/<tool>/<agentVersion>/token  -> {"id","url","uploadUrl","uploadToken"}
 *   POST <uploadUrl> (gzipped scan, X-Upload-Token)          -> {"id","url","scanUrl"} (scan-ack)
 *   GET  <server>/s/<id>                                     -> {"id","format","toolType","toolVersion","agentVersion","size","events"}
 *
 *   the scans copy CLI: the scan copy RPC endpoints, through the project's RPC server classes (so
 *   parts/ compiles it), checking the access key and refusing known ids and scans received before
 *   the deletion point; and GET <server>/info/ingest-queue -> {"pending"}.
 *
 * A published scan can so be copied to another server.
 *
 * Run: java -cp <parts classpath> com.torronix.stubs.scanserver.ScanServer --port=<port> (0 picks a
 * free one) --dir=<folder> [--accessKey=<key>] [--oldestRetainedDate=<yyyy-mm-dd>] [--ingestSeconds=<n>]
 * [--seed=<n>: first store n generated scans, received one a day back from now].
 */
package com.torronix.stubs.scanserver;

import com.codahale.metrics.MetricRegistry;
import com.torronix.enterprise.app.rpc.RpcCommonModule;
import com.torronix.enterprise.app.rpc.server.RpcServerModule;
import com.torronix.enterprise.model.Models;
import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.enterprise.version.buildagent.BuildToolType;
import com.torronix.enterprise.version.buildagent.BuildToolVersion;
import com.torronix.ratpack.core.CoreModule;
import com.torronix.ratpack.support2.LongId;
import com.torronix.scan.copy.rpc.upload.UploadRequest;
import com.torronix.scan.server.serialization.Format;
import com.torronix.stubs.scanserver.ScanCopyEndpointsStub.Settings;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Function;
import java.util.zip.GZIPInputStream;

import ratpack.exec.Blocking;
import ratpack.guice.Guice;
import ratpack.handling.Context;
import ratpack.jackson.Jackson;
import ratpack.server.RatpackServer;

public final class ScanServer implements AutoCloseable {

    /** The scan file's first two bytes. */
    static final int SCAN_MAGIC = 10437;
    private static final long MAX_UPLOAD_BYTES = 256L * 1024 * 1024;

    private final ScanStore store;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final RatpackServer server;

    /**
     * A server with no access key, no deletion point and scans ingested at once.
     */
    public ScanServer(int port, Path dir) throws Exception {
        this(port, dir, Optional.empty(), Optional.empty(), Duration.ZERO);
    }

    public ScanServer(int port, Path dir, Optional<String> accessKey, Optional<LocalDate> oldestRetainedDate, Duration ingestTime) throws Exception {
        this.store = new ScanStore(dir);
        Settings settings = new Settings(accessKey, oldestRetainedDate);
        IngestQueue ingestQueue = new IngestQueue(ingestTime);
        this.server = RatpackServer.start(server -> server
            .serverConfig(config -> config.port(port).address(InetAddress.getLoopbackAddress()))
            .registry(Guice.registry(bindings -> bindings
                .module(new CoreModule())
                .module(new RpcCommonModule())
                .module(new RpcServerModule())
                .bindInstance(MetricRegistry.class, new MetricRegistry())
                .bindInstance(ScanCopyEndpointsStub.AccessKeyValidator.class, new ScanCopyEndpointsStub.AccessKeyValidator(settings))
                .bindInstance(ScanCopyEndpointsStub.Version.class, new ScanCopyEndpointsStub.Version(store, settings))
                .bindInstance(ScanCopyEndpointsStub.ListScans.class, new ScanCopyEndpointsStub.ListScans(store, settings))
                .bindInstance(ScanCopyEndpointsStub.Download.class, new ScanCopyEndpointsStub.Download(store, settings))
                .bindInstance(ScanCopyEndpointsStub.DeletionPoint.class, new ScanCopyEndpointsStub.DeletionPoint(store, settings))
                .bindInstance(ScanCopyEndpointsStub.Upload.class, new ScanCopyEndpointsStub.Upload(store, settings, ingestQueue))))
            .handlers(chain -> chain
                .post("scans/publish/:tool/:agentVersion/token", this::token)
                .post("scans/upload/:tool/:id", this::upload)
                .get("s/:id", this::read)
                .get("info/ingest-queue", ctx -> ctx.render(Jackson.json(Map.of("pending", ingestQueue.pending()))))
                .insert(new ScanCopyEndpointsStub.ChainAction())));
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> options = new HashMap<>();
        for (String arg : args) {
            String[] parts = arg.replaceFirst("^--", "").split("=", 2);
            options.put(parts[0], parts.length > 1 ? parts[1] : "");
        }
        Path dir = Path.of(options.getOrDefault("dir", "scans"));
        seed(dir, Integer.parseInt(options.getOrDefault("seed", "0")));
        ScanServer server = new ScanServer(
            Integer.parseInt(options.getOrDefault("port", "0")),
            dir,
            Optional.ofNullable(options.get("accessKey")),
            Optional.ofNullable(options.get("oldestRetainedDate")).map(LocalDate::parse),
            Duration.ofSeconds(Long.parseLong(options.getOrDefault("ingestSeconds", "0"))));
        System.out.println("Scan server listening on " + server.baseUrl() + ", keeping scans in " + dir.toAbsolutePath());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getBindPort() + "/";
    }

    /** The stored scan data of an id. */
    public Path scanFile(String id) {
        return store.dataFile(LongId.parse(id));
    }

    @Override
    public void close() throws Exception {
        server.stop();
    }

    /**
     * Stores generated scans of random data, received one a day back from now.
     */
    public static void seed(Path dir, int count) throws IOException {
        ScanStore store = new ScanStore(dir);
        BuildAgentToolVersion producer = new BuildAgentToolVersion(BuildToolType.GRADLE, BuildToolVersion.parse("8.10"), BuildAgentVersion.parse("3.18"));
        Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
        for (int i = 0; i < count; i++) {
            byte[] data = new byte[1024 + ThreadLocalRandom.current().nextInt(4096)];
            ThreadLocalRandom.current().nextBytes(data);
            Instant receivedAt = now.minus(Duration.ofDays(i));
            store.save(Models.build(UploadRequest.class, b -> b
                .pubId(ThreadLocalRandom.current().nextLong(1, Long.MAX_VALUE))
                .receivedAt(receivedAt)
                .producer(producer)
                .format(Format.V2)), Optional.of(data));
        }
    }

    private void token(Context ctx) {
        ctx.getRequest().getBody().then(body -> {
            String id = LongId.encodeValue(ThreadLocalRandom.current().nextLong(1, Long.MAX_VALUE));
            String token = UUID.randomUUID().toString();
            tokens.put(id, token);
            respond(ctx, 200, "{\"id\":\"" + id + "\",\"url\":\"" + baseUrl() + "s/" + id + "\",\"uploadUrl\":\""
                + baseUrl() + "scans/upload/" + ctx.getPathTokens().get("tool") + "/" + id + "\",\"uploadToken\":\"" + token + "\"}");
        });
    }

    private void upload(Context ctx) {
        String id = ctx.getPathTokens().get("id");
        String token = tokens.get(id);
        String sent = ctx.getRequest().getHeaders().get("X-Upload-Token");
        if (token == null || sent == null || !token.equals(new String(Base64.getDecoder().decode(sent), StandardCharsets.UTF_8))) {
            respond(ctx, 403, "{\"message\":\"Invalid upload token\",\"retryable\":false}");
            return;
        }
        ctx.getRequest().getBody(MAX_UPLOAD_BYTES).then(body -> {
            byte[] payload = body.getBytes();
            String sha = ctx.getRequest().getHeaders().get("X-Payload-Sha512");
            if (sha != null && !sha.equals(Base64.getEncoder().withoutPadding().encodeToString(sha512(payload)))) {
                respond(ctx, 400, "{\"message\":\"Payload checksum mismatch\",\"retryable\":true}");
                return;
            }
            byte[] scan = "gzip".equalsIgnoreCase(ctx.getRequest().getHeaders().get("Content-Encoding"))
                ? new GZIPInputStream(new ByteArrayInputStream(payload)).readAllBytes() : payload;
            UploadRequest metadata;
            String header;
            try {
                header = readHeader(id, scan);
                metadata = metadata(LongId.parse(id), scan);
            } catch (IOException | IllegalArgumentException e) {
                respond(ctx, 400, "{\"message\":\"Not a scan: " + e.getMessage() + "\",\"retryable\":false}");
                return;
            }
            Blocking.op(() -> store.save(metadata, Optional.of(scan))).then(() -> {
                tokens.remove(id);
                System.out.println("Received scan " + header);
                ctx.getResponse().status(200).contentType("application/vnd.gradle.scan-ack+json").send("{\"id\":\"" + id
                    + "\",\"url\":\"" + baseUrl() + "s/" + id + "\",\"scanUrl\":\"" + baseUrl() + "s/" + id + "\"}");
            });
        });
    }

    private void read(Context ctx) {
        String id = ctx.getPathTokens().get("id");
        Optional<Long> pubId = LongId.decode(id, Function.identity());
        Blocking.get(() -> pubId.isPresent() ? store.data(pubId.get()) : Optional.<byte[]>empty()).then(scan -> {
            if (scan.isEmpty()) {
                respond(ctx, 404, "{\"message\":\"No scan " + id + "\"}");
            } else {
                respond(ctx, 200, readHeader(id, scan.get()));
            }
        });
    }

    /**
     * The upload metadata of a published scan: its producer and format from the scan's header,
     * received now.
     */
    private static UploadRequest metadata(long pubId, byte[] scan) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(scan));
        in.readUnsignedShort(); // magic number, checked by readHeader
        Format format = Format.fromVersion((short) in.readUnsignedShort());
        in.readUnsignedShort(); // length of the tool header
        BuildAgentToolVersion producer = new BuildAgentToolVersion(BuildToolType.valueOf(in.readUTF()), BuildToolVersion.parse(in.readUTF()), BuildAgentVersion.parse(in.readUTF()));
        return Models.build(UploadRequest.class, b -> b
            .pubId(pubId)
            .receivedAt(Instant.now().truncatedTo(ChronoUnit.MILLIS))
            .producer(producer)
            .format(format));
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

    private static void respond(Context ctx, int status, String json) {
        ctx.getResponse().status(status).contentType("application/json").send(json);
    }
}
