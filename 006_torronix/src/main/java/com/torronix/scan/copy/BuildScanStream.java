/*
 * Wraps the source's list of build scans in a restartable publisher and tracks which scans are
 * still being copied, so that a restart resumes from the right place. Each emitted record enters
 * pendingScans with an increasing sequence number and stays there until markCompleted removes it.
 * On restart, the list is requested again before the oldest pending scan, or before the last
 * received scan when none is pending. openStream must be called once, before pauseStream or
 * resumeStream.
 */
package com.torronix.scan.copy;

import com.torronix.enterprise.cli.Terminal;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.nullability.Nullable;
import com.torronix.ratpack.concurrency.RestartablePublisher;
import com.torronix.ratpack.support2.LongId;
import com.torronix.scan.copy.rpc.ScanCopyListRpc.ScanCopyRecord;

import java.util.Comparator;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import ratpack.exec.ExecController;
import ratpack.exec.Operation;
import ratpack.exec.Promise;
import ratpack.stream.StreamEvent;
import ratpack.stream.TransformablePublisher;

final class BuildScanStream {
    private final SourceClient copySourceClient;

    private final AtomicInteger sequence = new AtomicInteger();
    /**
     * Maps each pubId to its emission order, so the smallest value belongs to the oldest scan
     * still in progress.
     */
    private final Map<Long, Integer> pendingScans = new ConcurrentHashMap<>();

    private final Terminal console;
    /**
     * Zero means that no scan has been received yet.
     */
    private final AtomicLong lastReceivedId = new AtomicLong();

    @Nullable
    private RestartablePublisher<ScanCopyRecord> eventStream;

    BuildScanStream(SourceClient copySourceClient, Terminal console) {
        this.copySourceClient = copySourceClient;
        this.console = console;
    }

    Promise<TransformablePublisher<ScanCopyRecord>> openStream(Optional<String> startWithBuildId) {
        // A stream can be opened only once, because eventStream must still be null here.
        Preconditions2.checkNull(eventStream);

        return copySourceClient.listBuildScans(spec ->
                startWithBuildId.ifPresent(buildId -> spec.beforeBuild(LongId.parse(buildId)))
            )
            .map(publisher -> {
                // The publisher is given restartStream as its source of replacement list streams,
                // and tracking is attached to what the copier consumes.
                eventStream = new RestartablePublisher<>(publisher, this::restartStream);
                return eventStream.wiretap(this::trackEvent);
            });
    }

    /**
     * A null error means the stream is resuming after a pause; otherwise it is retrying after an
     * error. The list is requested again in a forked execution, and the new publisher is handed to
     * the callback.
     */
    private void restartStream(@Nullable Throwable error, Consumer<TransformablePublisher<ScanCopyRecord>> callback) {
        Optional<Long> oldest = oldestPendingId();
        console.printlnWithTimestamp((error == null ? "Resuming" : "Retrying") + " since build scan: '" + oldest.map(LongId::encodeValue).orElse("latest available") + "'");

        ExecController.require().fork().start(
            Operation.of(() -> copySourceClient.listBuildScans(spec ->
                oldest.ifPresent(build -> spec.beforeBuild(build))
            ).then(callback::accept))
        );
    }

    private Optional<Long> oldestPendingId() {
        // Example: pending entries A→3 and B→5 give A, which has the lowest sequence.
        Optional<Long> oldestPending = pendingScans.entrySet().stream().min(Comparator.comparingInt(Map.Entry::getValue)).map(Map.Entry::getKey);
        // With nothing pending, the code falls back to the last received id. If no scan has been
        // received, the result stays empty and the list starts from the latest scan.
        if (oldestPending.isEmpty() && lastReceivedId.get() != 0) {
            return Optional.of(lastReceivedId.get());
        }

        return oldestPending;
    }

    private void trackEvent(StreamEvent<ScanCopyRecord> e) {
        if (e.isData()) {
            // Only data events are tracked; completion and error events leave the pending set
            // unchanged.
            lastReceivedId.set(e.getItem().pubId());
            pendingScans.put(e.getItem().pubId(), sequence.incrementAndGet());
        }
    }

    void markCompleted(long pubId) {
        pendingScans.remove(pubId);
    }

    void pauseStream() {
        eventStream.pause();
    }

    void resumeStream() {
        eventStream.resume();
    }
}
