/*
 * Stand-in for a scan server (the real server cannot be had): it keeps scans in a folder, answers
 * the scan copy RPC endpoints through the project's RPC server classes and GET /info/ingest-queue,
 * checks the access key, and refuses uploads of known scans and of scans received before its
 * deletion point.
 *
 * Options: --port=<port> (0 picks a free one) --dir=<folder> [--accessKey=<key>]
 * [--oldestRetainedDate=<yyyy-mm-dd>] [--ingestSeconds=<n>] [--seed=<n>: first store n generated
 * scans, received one a day back from now].
 */
package com.torronix.stub.scanserver;

import com.codahale.metrics.MetricRegistry;
import com.torronix.enterprise.app.rpc.RpcCommonModule;
import com.torronix.enterprise.app.rpc.server.RpcServerModule;
import com.torronix.enterprise.model.Models;
import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.enterprise.version.buildagent.BuildToolType;
import com.torronix.enterprise.version.buildagent.BuildToolVersion;
import com.torronix.ratpack.core.CoreModule;
import com.torronix.scan.copy.rpc.upload.UploadRequest;
import com.torronix.scan.server.serialization.Format;
import com.torronix.stub.scanserver.ScanCopyEndpointsStub.Settings;

import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;

import ratpack.guice.Guice;
import ratpack.jackson.Jackson;
import ratpack.server.RatpackServer;

public final class ScanServerStub {

    private ScanServerStub() {
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> options = new HashMap<>();
        for (String arg : args) {
            String[] parts = arg.replaceFirst("^--", "").split("=", 2);
            options.put(parts[0], parts.length > 1 ? parts[1] : "");
        }
        Path dir = Path.of(options.getOrDefault("dir", "scans"));
        seed(dir, Integer.parseInt(options.getOrDefault("seed", "0")));
        RatpackServer server = start(
            Integer.parseInt(options.getOrDefault("port", "0")),
            dir,
            Optional.ofNullable(options.get("accessKey")),
            Optional.ofNullable(options.get("oldestRetainedDate")).map(LocalDate::parse),
            Duration.ofSeconds(Long.parseLong(options.getOrDefault("ingestSeconds", "0"))));
        System.out.println("Scan server stand-in at http://localhost:" + server.getBindPort() + "/ keeping scans in " + options.getOrDefault("dir", "scans"));
    }

    public static RatpackServer start(int port, Path dir, Optional<String> accessKey, Optional<LocalDate> oldestRetainedDate, Duration ingestTime) throws Exception {
        ScanStore store = new ScanStore(dir);
        Settings settings = new Settings(accessKey, oldestRetainedDate);
        IngestQueue ingestQueue = new IngestQueue(ingestTime);
        return RatpackServer.start(server -> server
            .serverConfig(config -> config.port(port))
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
                .get("info/ingest-queue", ctx -> ctx.render(Jackson.json(Map.of("pending", ingestQueue.pending()))))
                .insert(new ScanCopyEndpointsStub.ChainAction())));
    }

    /**
     * Stores generated scans of random data, received one a day back from now.
     */
    public static void seed(Path dir, int count) throws Exception {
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
}
