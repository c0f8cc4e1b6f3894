/*
 * Copies build scans from a source server to a destination server. copyBuildScans starts the
 * destination ingest queue watcher, then logs the settings, validates both servers, resets the
 * failures file and copies scans from the source list stream with at most parallelUploads copies
 * in flight. The watcher calls pauseCopying and resumeCopying, which pause and resume that stream
 * as the destination queue crosses its thresholds. Each scan is either downloaded and uploaded, or
 * uploaded with no data and a deletion time. Failed scans are appended to the failures file, and
 * the copy carries on with the other scans.
 */
package com.torronix.scan.copy;

import com.torronix.enterprise.app.rpc.client.RpcHttpClient;
import com.torronix.enterprise.cli.Terminal;
import com.torronix.enterprise.model.Models;
import com.torronix.enterprise.util.time.Instants;
import com.torronix.ratpack.concurrency.BoundedForEach;
import com.torronix.ratpack.support2.LongId;
import com.torronix.ratpack.support2.PromiseOptionals;
import com.torronix.scan.copy.rpc.ScanCopyListRpc.ScanCopyRecord;
import com.torronix.scan.copy.rpc.upload.UploadRequest;
import com.torronix.scan.copy.rpc.upload.UploadResponse;
import com.torronix.scan.server.serialization.Format;

import io.netty.buffer.ByteBuf;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import ratpack.exec.ExecController;
import ratpack.exec.Operation;
import ratpack.exec.Promise;
import ratpack.exec.util.retry.AttemptRetryPolicy;
import ratpack.exec.util.retry.FixedDelay;
import ratpack.func.Action;
import ratpack.http.client.HttpClient;

final class BuildScanCopier {
    private static final int timeoutSeconds = 300;
    /**
     * Multiplied by three in the constructor, so each client call may make up to 30 attempts.
     */
    private static final int maxRetries = 10;

    private final URI sourceUri;
    private final SourceClient sourceClient;

    private final URI destinationUri;
    private final DestinationClient destinationClient;

    private final DestinationIngestQueueWatcher destinationQueueWatcher;

    private final int pauseThreshold;
    private final int resumeThreshold;
    private final int parallelUploads;

    private final Terminal console;
    private final File failuresFile;
    private final BuildScanStream buildScanStream;

    /**
     * Starts true and changes only through compareAndSet, so repeated threshold signals pause or
     * resume the stream once per transition.
     */
    private final AtomicBoolean copying = new AtomicBoolean(true);
    /**
     * Holds the destination's oldest retained date and is read by copyBuild to skip downloads. It
     * is set when migration starts and refreshed after the destination rejects a scan as older
     * than its deletion point. Empty means there is no cutoff.
     */
    private Optional<LocalDate> oldestRetainedDate = Optional.empty();

    BuildScanCopier(HttpClient httpClient,
                    RpcHttpClient httpRpcClient,
                    URI source, Optional<String> sourceAccessKey,
                    URI destination, Optional<String> destinationAccessKey,
                    int parallelUploads,
                    int backoffThreshold,
                    int resumeThreshold,
                    int destinationQueuePollSeconds,
                    Terminal console,
                    File failuresFile) throws Exception {
        this.sourceUri = source;
        this.failuresFile = failuresFile;

        // One policy is shared by both clients: a fixed 10 second delay and a limit of 3 * 10 = 30
        // attempts.
        AttemptRetryPolicy retryPolicy = AttemptRetryPolicy.of(r -> r.delay(FixedDelay.of(Duration.ofSeconds(10))).maxAttempts(3 * maxRetries));

        this.sourceClient = new SourceClient(httpRpcClient, source, sourceAccessKey, retryPolicy, console);

        this.destinationUri = destination;
        this.destinationClient = new DestinationClient(httpRpcClient, destination, destinationAccessKey, retryPolicy, console);

        this.pauseThreshold = backoffThreshold;
        this.resumeThreshold = resumeThreshold;
        this.parallelUploads = parallelUploads;

        this.console = console;
        // ExecController.require() means the constructor must run on a thread that has a Ratpack
        // exec controller. The watcher reports threshold crossings through the two bound method
        // references.
        this.destinationQueueWatcher = new DestinationIngestQueueWatcher(destination,
            ExecController.require(),
            httpClient,
            console,
            backoffThreshold,
            resumeThreshold,
            destinationQueuePollSeconds,
            this::pauseCopying,
            this::resumeCopying
        );

        this.buildScanStream = new BuildScanStream(sourceClient, console);
    }

    Operation copyBuildScans(Optional<String> startWithBuildId, Optional<Instant> copySinceDate) throws Exception {
        // The watcher is started as soon as this method is called, before the returned operation
        // is executed.
        destinationQueueWatcher.start();

        // The steps run in order: log, validate both servers, reset the failures file, then
        // migrate. A failure in an earlier step skips the steps after it.
        return Operation.of(() -> {
                console.printlnWithTimestamp("Migrating build scans from " + sourceUri + " to " + destinationUri +
                    " starting with '" + startWithBuildId.map(Object::toString).orElse("latest available") + "' build scan." +
                    " Maximum number of parallel uploads: " + parallelUploads + "."
                );
                // The date is printed here, but the cutoff itself is applied per scan in
                // copyBuild.
                copySinceDate.ifPresent(date ->
                    console.printlnWithTimestamp("Build scans received earlier than " + date + " will be marked as deleted.")
                );
            }).next(validateEndpoints())
            .next(resetFailuresFile())
            .next(migrate(startWithBuildId, copySinceDate));
    }

    private Operation validateEndpoints() {
        // The destination is validated only after the source has passed.
        return sourceClient.validateEndpoints().next(destinationClient.validateEndpoints());
    }

    private Operation migrate(Optional<String> startWithBuildId, Optional<Instant> copySinceDate) throws Exception {
        // Promise.flatten defers opening the list stream until this step runs. The deletion date
        // is fetched after the stream opens and before any scan is copied, so copyBuild already
        // sees the destination's cutoff. BoundedForEach caps the number of copies in flight at
        // parallelUploads. The wiretap removes each scan from the pending set whatever its
        // outcome, so a restarted stream resumes from the oldest scan that is still in progress.
        return Promise.flatten(() -> buildScanStream.openStream(startWithBuildId))
            .next(__ -> console.printlnWithTimestamp("Migration started."))
            .nextOp(__ -> fetchDestinationDeletedDate())
            .flatOp(publisher -> BoundedForEach.forEach(parallelUploads, publisher, buildScan ->
                    copyBuild(buildScan, copySinceDate).wiretap(r -> buildScanStream.markCompleted(buildScan.pubId()))
                ).operation()
            ).next(() -> console.printlnWithTimestamp("Migration finished."))
            .onError(error -> console.printErrorWithTimestamp("Error migrating build scans: " + error.getMessage()));
    }

    /**
     * The watcher passes true when the queue size is above the pause threshold. A false value is
     * ignored.
     */
    private void pauseCopying(boolean aboveThreshold) {
        if (aboveThreshold) {
            if (copying.compareAndSet(true, false)) {
                console.printlnWithTimestamp("Pausing copying as destination is over pending ingest queue size pause threshold " + pauseThreshold);
                buildScanStream.pauseStream();
            }
        }
    }

    /**
     * Mirrors pauseCopying. Only the first under-threshold signal after a pause resumes the
     * stream.
     */
    private void resumeCopying(boolean underThreshold) {
        if (underThreshold) {
            if (copying.compareAndSet(false, true)) {
                console.printlnWithTimestamp("Resuming copying as destination is under pending ingest queue size resume threshold " + resumeThreshold);
                buildScanStream.resumeStream();
            }
        }
    }

    /**
     * The file is emptied by deleting it and creating it again. Both return values are ignored, so
     * a failure here goes unreported until recordFailure tries to write.
     */
    private Operation resetFailuresFile() {
        return Operation.of(() -> {
            //noinspection ResultOfMethodCallIgnored
            failuresFile.delete();
            //noinspection ResultOfMethodCallIgnored
            failuresFile.createNewFile();
            console.printlnWithTimestamp("Failed migrations can be found at: " +  failuresFile.getAbsolutePath());
        });
    }

    /**
     * Appends one line, the encoded pubId followed by the received time, for each failed scan.
     * Locking on the file object keeps appends from parallel copies from interleaving. A write
     * error is only logged, so the scan is missing from the file.
     */
    private void recordFailure(ScanCopyRecord build) {
        String pubId = LongId.encodeValue(build.pubId());

        synchronized (failuresFile) {
            // The writer opens in append mode and is closed after each line, so lines already
            // written survive a later crash.
            try (PrintWriter failedBuildScansFile = new PrintWriter(new FileWriter(failuresFile, StandardCharsets.UTF_8, true))) {
                failedBuildScansFile.println(pubId + " " + build.receivedAt());
            } catch (IOException ex) {
                console.printErrorWithTimestamp("Unable to add " + pubId + " to failures file " + failuresFile.getAbsolutePath() + ": " + ex);
            }
        }
    }

    /**
     * Shares fetchDeletedDate with updateDestinationDeletedDate; only the log messages differ.
     */
    private Operation fetchDestinationDeletedDate() {
        Consumer<LocalDate> successMessage = (date) -> {
            console.printlnWithTimestamp("Destination system has deleted builds up to " + date + ", will copy earlier build scans as deleted");
        };
        Action<Throwable> errorMessage = (error) -> {
            console.printErrorWithTimestamp("Unable to fetch destination system last-deleted-builds date:" + error.getMessage());
        };

        return fetchDeletedDate(successMessage, errorMessage);
    }

    /**
     * Writes nothing to the destination. It fetches the deletion point again, so
     * oldestRetainedDate reflects the date the destination has just enforced.
     */
    private Operation updateDestinationDeletedDate() {
        Consumer<LocalDate> successMessage = (date) -> {
            console.printlnWithTimestamp("Deleted builds state on destination system has been updated, new date is " + date + ", will copy earlier build scans as deleted");
        };
        Action<Throwable> errorMessage = (error) -> {
            console.printErrorWithTimestamp("Unable to update destination system last-deleted-builds date:" + error.getMessage());
        };

        return fetchDeletedDate(successMessage, errorMessage);
    }

    /**
     * Replaces oldestRetainedDate with the fetched value, including an empty one. mapError logs a
     * failed fetch and lets the operation complete, so the migration keeps the previous value and
     * continues.
     */
    private Operation fetchDeletedDate(Consumer<LocalDate> successMessage, Action<Throwable> mapError) {
        return destinationClient.fetchDeletionPoint()
            .operation(maybeOldestRetainedDate -> {
                oldestRetainedDate = maybeOldestRetainedDate;
                maybeOldestRetainedDate.ifPresent(successMessage);
            })
            .mapError(mapError);
    }

    /**
     * Example: with copySinceDate set and a scan received before it, the scan is not downloaded.
     * It is uploaded with no data, and its deletedAt is set to the current time.
     */
    private Operation copyBuild(ScanCopyRecord build, Optional<Instant> copySinceDate) {
        Boolean isBeforeCopySinceDate = copySinceDate
            .map(date -> build.receivedAt().isBefore(date))
            .orElse(false);

        // The destination cutoff is compared by calendar date, so a scan received on the oldest
        // retained day itself is still downloaded.
        Boolean isBeforeDestinationOldestRetainedDate = oldestRetainedDate
            .map(date -> Instants.toLocalDate(build.receivedAt()).isBefore(date))
            .orElse(false);

        Promise<Optional<SourceClient.DownloadedScan>> maybeDownloadedScan;
        // Scans that are already deleted at the source or fall before either cutoff skip the
        // download and are uploaded as metadata only.
        if (build.deletedAt().isPresent() || isBeforeCopySinceDate || isBeforeDestinationOldestRetainedDate) {
            maybeDownloadedScan = PromiseOptionals.empty();
        } else {
            maybeDownloadedScan = sourceClient.downloadBuildScan(build).map(Optional::of);
        }

        return maybeDownloadedScan.flatOp(maybeDownloaded -> {
            // The deletion time is taken from the source record first, then from the download
            // response's getBefore value.
            Optional<Instant> sourceDeletedAt = build.deletedAt().or(() -> maybeDownloaded.flatMap(downloaded -> downloaded.response.getBefore()));
            boolean deletionDateSetByCopier = sourceDeletedAt.isEmpty() && (isBeforeCopySinceDate || isBeforeDestinationOldestRetainedDate);
            // The copier invents a deletion time, the current instant truncated to seconds, only
            // when the source gives none and a cutoff caused the scan to be skipped.
            Optional<Instant> deletedAt = sourceDeletedAt.or(() -> deletionDateSetByCopier ? Optional.of(Instant.now().truncatedTo(ChronoUnit.SECONDS)) : Optional.empty());

            // The format and the data are present only when the scan was downloaded.
            Optional<Format> format = maybeDownloaded.flatMap(downloaded -> downloaded.response.getBuild());
            UploadRequest request = buildCopyRequest(build, deletedAt, format);
            Optional<ByteBuf> maybeData = maybeDownloaded.flatMap(downloaded -> downloaded.data);

            // When the destination rejects a scan as older than its deletion point, the cutoff is
            // refreshed before logging, so later scans in that range skip the download.
            return destinationClient.uploadScan(request, maybeData)
                .nextOpIf(
                    response -> response.failure().filter(UploadResponse.Failure.RECEIVED_DATE_BEFORE_DELETION_POINT::equals).isPresent(),
                    response -> updateDestinationDeletedDate()
                )
                .operation(response -> {
                    logUploadResult(request, response, deletionDateSetByCopier);
                    response.failure().ifPresent(failure -> {
                        // Duplicate IDs and before-deletion-point rejections are only logged. Any
                        // other failure is also recorded in the failures file.
                        if (failure != UploadResponse.Failure.DUPLICATE_PUBLIC_ID && failure != UploadResponse.Failure.RECEIVED_DATE_BEFORE_DELETION_POINT) {
                            recordFailure(build);
                        }
                    });
                });
        })
        .mapError(error -> {
            // Any error from download, upload or the steps above is logged, recorded and absorbed
            // here, so the bounded forEach keeps copying the remaining scans.
            console.printErrorWithTimestamp("Error copying build scan " + LongId.encodeValue(build.pubId()) + ": " + error.getMessage());
            recordFailure(build);
        });
    }

    private void logUploadResult(UploadRequest request, UploadResponse response, boolean deletionDateSetByCopier) {
        if (response.failure().isPresent()) {
            console.printlnWithTimestamp("Attempted to upload build scan " + LongId.encodeValue(request.pubId()) + ", " +
                "originally received at " + request.receivedAt() + ", response: " + response.failure().get());
        } else {
            // The suffix appears only when the request carries a deletion time, and it is marked
            // when the copier invented that time.
            console.printlnWithTimestamp("Uploaded build scan " + LongId.encodeValue(request.pubId()) + ", originally received at " + request.receivedAt() +
                request.deletedAt()
                    .map(at -> ", deleted at " + at)
                    .map(prev -> prev + (deletionDateSetByCopier ? " (set by copy tool)" : ""))
                    .orElse("")
            );
        }
    }

    /**
     * Copies the identity fields unchanged from the list record, so the destination keeps the
     * source's pubId and received time.
     */
    private static UploadRequest buildCopyRequest(ScanCopyRecord build, Optional<Instant> deletedAt, Optional<Format> format) {
        return Models.build(UploadRequest.class, it -> it
            .pubId(build.pubId())
            .receivedAt(build.receivedAt())
            .producer(build.producer())
            .providedBuildId(build.providedBuildId())
            .deletedAt(deletedAt)
            .format(format));
    }
}
