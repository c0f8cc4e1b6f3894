/*
 * Runs the copy command end to end. Each test seeds four scans into a source directory and starts
 * two scan servers on loopback, one over the source and one over a destination directory. It then
 * runs the command's main class with their URLs and a failures file and captures its output and
 * error streams. The servers are kept in a list that the after-each hook closes, and scans are
 * identified by the names of their .json metadata files. The last test checks the restartable
 * publisher on its own.
 */
package com.torronix.scan.copy;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torronix.enterprise.cli.CommandContext;
import com.torronix.ratpack.concurrency.RestartablePublisher;
import com.torronix.stubs.scanserver.ScanServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;
import ratpack.stream.TransformablePublisher;

/**
 * Runs the copy command between two scan server stand-ins on loopback. The source holds scans
 * received today, yesterday, two and three days ago. A failing call is retried for minutes, hence
 * the timeout.
 */
@Timeout(120)
class ScansCopyCliTest {

    @TempDir
    Path tmp;

    private final List<ScanServer> servers = new ArrayList<>();
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ByteArrayOutputStream err = new ByteArrayOutputStream();

    @AfterEach
    void stopServers() throws Exception {
        for (ScanServer server : servers) {
            server.close();
        }
    }

    @Test
    void copiesScansFromSourceToDestination() throws Exception {
        // No deletion point and no key option, so the destination starts without requiring an
        // access key.
        int exit = copy(Optional.empty(), Optional.empty());

        assertEquals(0, exit, err.toString());
        for (String id : ids(tmp.resolve("source"))) {
            assertArrayEquals(Files.readAllBytes(tmp.resolve("source/" + id + ".scan")), Files.readAllBytes(tmp.resolve("destination/" + id + ".scan")));
            assertTrue(out.toString().contains("Uploaded build scan " + id), out::toString);
        }
    }

    @Test
    void copiesScansOlderThanTheDestinationDeletionPointAsDeleted() throws Exception {
        // The destination's deletion point is yesterday in UTC. Of the scans received today,
        // yesterday, two and three days ago, the two older ones are copied as deleted.
        int exit = copy(Optional.of(LocalDate.now(ZoneOffset.UTC).minusDays(1)), Optional.empty());

        assertEquals(0, exit, err.toString());
        Set<String> ids = ids(tmp.resolve("destination"));
        assertEquals(ids(tmp.resolve("source")), ids);
        List<String> withData = ids.stream().filter(id -> Files.exists(tmp.resolve("destination/" + id + ".scan"))).collect(Collectors.toList());
        // Only the scans received today and yesterday keep a .scan data file at the destination.
        assertEquals(2, withData.size(), out::toString);
        assertTrue(out.toString().contains("(set by copy tool)"), out::toString);
        for (String id : ids) {
            String metadata = Files.readString(tmp.resolve("destination/" + id + ".json"));
            // A scan kept with its data has a null deletedAt in its metadata; the others do not.
            assertEquals(withData.contains(id), metadata.contains("\"deletedAt\":null"), metadata);
        }
    }

    @Test
    void writesScansWhoseUploadIsRejectedToTheFailuresFile() throws Exception {
        // The key file holds a value that does not match the destination's key, so every upload is
        // rejected, yet the command still exits with 0.
        Files.writeString(tmp.resolve("key"), "not-the-key\n");

        int exit = copy(Optional.empty(), Optional.of("--destinationAccessKeyFile=" + tmp.resolve("key")));

        assertEquals(0, exit, err.toString());
        // Each failures file line starts with the scan id, followed by a space.
        Set<String> failed = Files.readAllLines(tmp.resolve("failures.txt")).stream().map(line -> line.split(" ")[0]).collect(Collectors.toSet());
        assertEquals(ids(tmp.resolve("source")), failed);
        assertTrue(ids(tmp.resolve("destination")).isEmpty());
    }

    @Test
    void refusesADestinationThatRequiresAnAccessKeyWhenNoneIsGiven() throws Exception {
        // The destination requires "destination-key" but no key option is passed. The command
        // stops before copying, exits with 1 and writes no failures file.
        int exit = copy(Optional.empty(), Optional.empty(), "destination-key");

        assertEquals(1, exit);
        assertTrue(err.toString().contains("Error: Build scan deletion point API at http://localhost:"), err::toString);
        assertTrue(err.toString().contains("requires an access key"), err::toString);
        assertFalse(Files.exists(tmp.resolve("failures.txt")));
    }

    /**
     * The copy's scan stream ends at once when the source has no scans left to send.
     */
    @Test
    void aScanStreamWhoseSourceEndsAtOnceIsSubscribedBeforeItEnds() {
        List<String> signals = new ArrayList<>();
        // The source calls onSubscribe and then onComplete straight away, inside subscribe,
        // without waiting for any request.
        TransformablePublisher<String> emptySource = subscriber -> {
            subscriber.onSubscribe(new Subscription() {
                public void request(long n) { }
                public void cancel() { }
            });
            subscriber.onComplete();
        };
        // The source never signals an error, so the restart handler is not reached. The assertion
        // checks that onSubscribe reaches the subscriber before onComplete and that nothing else
        // arrives.
        new RestartablePublisher<>(emptySource, (error, restart) -> restart.accept(null)).subscribe(new Subscriber<String>() {
            public void onSubscribe(Subscription subscription) { signals.add("subscribe"); }
            public void onNext(String item) { signals.add(item); }
            public void onError(Throwable error) { signals.add("error"); }
            public void onComplete() { signals.add("complete"); }
        });

        assertEquals(List.of("subscribe", "complete"), signals);
    }

    private int copy(Optional<LocalDate> destinationDeletionPoint, Optional<String> keyOption) throws Exception {
        // A key option implies a destination that requires "destination-key"; without one the
        // destination needs no key.
        return copy(destinationDeletionPoint, keyOption, keyOption.isPresent() ? "destination-key" : null);
    }

    private int copy(Optional<LocalDate> destinationDeletionPoint, Optional<String> keyOption, String destinationKey) throws Exception {
        ScanServer.seed(tmp.resolve("source"), 4);
        int source = start(tmp.resolve("source"), Optional.empty(), Optional.empty());
        int destination = start(tmp.resolve("destination"), Optional.ofNullable(destinationKey), destinationDeletionPoint);
        List<String> args = new ArrayList<>(List.of(
            "copy",
            "--sourceUrl=http://localhost:" + source,
            "--destinationUrl=http://localhost:" + destination,
            "--failuresFile=" + tmp.resolve("failures.txt")));
        keyOption.ifPresent(args::add);
        // The context gets the temporary directory, the captured streams with autoflush on, an
        // empty input stream, an empty map and empty properties.
        CommandContext context = new CommandContext(tmp, new PrintStream(out, true), new PrintStream(err, true), InputStream.nullInputStream(), Map.of(), new Properties());
        return context.runWith(() -> new ScansCopyCliMain().parseAndExecute(args.toArray(new String[0])));
    }

    /**
     * Starts a stand-in server and gives its port.
     */
    private int start(Path dir, Optional<String> accessKey, Optional<LocalDate> deletionPoint) throws Exception {
        // Port 0 lets the server bind any free port, which is read back from its base URL.
        ScanServer server = new ScanServer(0, dir, accessKey, deletionPoint, Duration.ZERO);
        servers.add(server);
        return URI.create(server.baseUrl()).getPort();
    }

    private static Set<String> ids(Path dir) throws Exception {
        try (Stream<Path> files = Files.list(dir)) {
            // Keeps only .json names and strips the suffix, so a scan with metadata but no .scan
            // data still counts.
            return files.map(f -> f.getFileName().toString())
                .filter(name -> name.endsWith(".json"))
                .map(name -> name.substring(0, name.length() - ".json".length()))
                .collect(Collectors.toSet());
        }
    }
}
