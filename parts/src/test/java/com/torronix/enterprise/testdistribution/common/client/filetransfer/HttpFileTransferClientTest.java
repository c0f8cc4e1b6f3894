/*
 * Runs HttpFileTransferClient against a BrokerStub on a free local port that stores uploaded files
 * under dir/broker. Each test builds a FileTransferRequest to the stub's files address with
 * request id r-1, waits up to 20 seconds on the returned future, and checks either the stored file
 * or the failure together with the FileTransferEvent sequence the listener received. An upload
 * named ".." is refused by the stub with status 400, which the last two tests use to check error
 * reporting and the retry wrapper.
 */
package com.torronix.enterprise.testdistribution.common.client.filetransfer;

import com.torronix.enterprise.java.cancellation.CancellationToken;
import com.torronix.enterprise.testdistribution.broker.protocol.transfer.Archives;
import com.torronix.enterprise.testdistribution.common.client.http.HttpClientFactory;
import com.torronix.enterprise.testdistribution.common.client.http.UserAgent;
import com.torronix.stub.broker.BrokerStub;

import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import ratpack.server.RatpackServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class HttpFileTransferClientTest {

    @TempDir
    Path dir;

    private RatpackServer broker;
    private HttpFileTransferClient client;
    /**
     * The list is safe for concurrent use because the listener may be called from the upload's own
     * threads while the test thread reads it.
     */
    private final List<FileTransferEvent> events = new CopyOnWriteArrayList<>();

    @BeforeEach
    void start() throws Exception {
        // Port 0 lets the stub take any free port; request() reads it back through getBindPort.
        broker = BrokerStub.start(0, dir.resolve("broker"));
        client = new HttpFileTransferClient(HttpClientFactory.createClient(false, List.of(), UserAgent.of("test", "1.0"), HttpClientFactory.defaultRequestConfig, builder -> { }), Clock.systemUTC());
    }

    @AfterEach
    void stop() throws Exception {
        // The client is closed before the broker is stopped, so no open connection is left to a
        // server that is going away.
        client.close();
        broker.stop();
    }

    @Test
    void uploadsAnArchiveOfInputFilesToTheAddressTheBrokerGives() throws Exception {
        Path classes = Files.createDirectories(dir.resolve("classes/sample"));
        Files.writeString(classes.resolve("SampleTest.class"), "class bytes");
        Files.writeString(classes.resolve("readme.txt"), "text");
        // The archive's digest is computed while it is written, giving a reference value to
        // compare against what the broker stored.
        Archives.ArchiveSummary archive = Archives.copyWithDigest(dir.resolve("classes"), dir.resolve("classes.tar.gz"), "SHA-256");

        client.upload(request("classes.tar.gz", archive.getPath()), events::add).get(20, TimeUnit.SECONDS);

        Path received = dir.resolve("broker/classes.tar.gz");
        // Equal SHA-256 digests show the uploaded bytes arrived unchanged.
        assertEquals(archive.getDigest().toDigestString(), Archives.digestFile(received, "SHA-256").toDigestString());
        Path extracted = dir.resolve("extracted");
        try (InputStream in = Files.newInputStream(received)) {
            // Extracting the received archive proves it is a readable archive, not just a
            // byte-identical file.
            Archives.extract(in, true, extracted, new CancellationToken());
        }
        assertEquals("class bytes", Files.readString(extracted.resolve("sample/SampleTest.class")));
        assertInstanceOf(FileTransferStartEvent.class, events.get(0));
        // Events run start, progress and finish; the last progress event, just before finish, must
        // report the full archive size as transferred.
        FileTransferProgressEvent progress = (FileTransferProgressEvent) events.get(events.size() - 2);
        assertEquals(Files.size(archive.getPath()), progress.getTransferredBytes());
        assertNull(((FileTransferFinishEvent) events.get(events.size() - 1)).getFailure());
    }

    @Test
    void aRefusedUploadFailsWithTheServersStatus() throws Exception {
        Path file = Files.writeString(dir.resolve("input.bin"), "data");

        // The future fails with ExecutionException, and its cause carries the server's status.
        ExecutionException e = assertThrows(ExecutionException.class, () -> client.upload(request("..", file), events::add).get(20, TimeUnit.SECONDS));
        FileTransferException failure = assertInstanceOf(FileTransferException.class, e.getCause());
        assertEquals(400, failure.statusCode());
        // "rid=r-1" comes from the request id given as the last argument of
        // FileTransferRequest.of; the message is passed to the assertion so a failing run shows
        // it.
        assertTrue(failure.getMessage().contains("rid=r-1"), failure.getMessage());
        // The same exception object is reported both through the future and in the final finish
        // event.
        assertEquals(failure, ((FileTransferFinishEvent) events.get(events.size() - 1)).getFailure());
    }

    @Test
    void aRefusedUploadIsTriedAgainOnlyWhenTheRetryConfigAsksForIt() throws Exception {
        Path file = Files.writeString(dir.resolve("input.bin"), "data");

        // Runs once with a retry predicate that always refuses and once with one that always
        // accepts, against the same refused upload.
        for (boolean retryRefused : new boolean[]{false, true}) {
            // Cleared so each pass counts only its own start events.
            events.clear();
            // The config allows 3 attempts 10 ms apart, and the lambda decides whether a failure
            // may be retried.
            FileTransferClient retrying = TrackingFileTransferClient.create(client, RetryConfig.of(3, Duration.ofMillis(10), e -> retryRefused));
            ExecutionException e = assertThrows(ExecutionException.class, () -> retrying.upload(request("..", file), events::add).get(20, TimeUnit.SECONDS));

            assertEquals(400, ((FileTransferException) e.getCause()).statusCode());
            // Every attempt emits one start event, so 1 means no retry and 3 means the attempt
            // limit was used up.
            assertEquals(retryRefused ? 3 : 1, events.stream().filter(FileTransferStartEvent.class::isInstance).count());
        }
    }

    private FileTransferRequest request(String name, Path file) {
        return FileTransferRequest.of(URI.create("http://localhost:" + broker.getBindPort() + "/distribution-broker/files/" + name), file, Map.of(), "r-1");
    }
}
