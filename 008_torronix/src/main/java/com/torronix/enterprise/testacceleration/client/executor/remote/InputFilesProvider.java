/*
 * Serves broker file requests only for subscriptions it has registered, plus one shared empty
 * file. Each subscription id maps to a FileSource: its required files keyed by content hash, its
 * transfer listener and its error handler. Uploads are keyed by content hash, so subscriptions
 * asking for the same content share one SharedFileUpload. Each joins as a subscriber, has start
 * and progress events replayed, and is told of failures unless it has left. Every change to an
 * upload entry goes through one compute on uploadsByHash.
 */
package com.torronix.enterprise.testacceleration.client.executor.remote;

import com.torronix.enterprise.java.c.ThrowableUtils;
import com.torronix.enterprise.java.f.Closeables;
import com.torronix.enterprise.testacceleration.client.customvalues.CustomValuesService;
import com.torronix.enterprise.testacceleration.client.executor.TransferListener;
import com.torronix.enterprise.testacceleration.client.executor.event.FileFinishedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.FileProgressEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.FileStartedEvent;
import com.torronix.enterprise.testdistribution.jvmargs.RequiredFile;
import com.torronix.enterprise.testdistribution.broker.protocol.message.tag.SubscriptionId;
import com.torronix.enterprise.testdistribution.broker.protocol.message.frame.BrokerMessage;
import com.torronix.enterprise.testdistribution.broker.protocol.message.frame.RequestFileCommand;
import com.torronix.enterprise.testdistribution.common.client.filetransfer.FileTransferFinishEvent;
import com.torronix.enterprise.testdistribution.common.client.filetransfer.FileTransferListener;
import com.torronix.enterprise.testdistribution.common.client.filetransfer.FileTransferProgressEvent;
import com.torronix.enterprise.testdistribution.common.client.filetransfer.FileTransferStartEvent;
import com.torronix.enterprise.testdistribution.common.hashing.ContentHash;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.Serializable;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Clock;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.BinaryOperator;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.ThreadSafe;

import org.immutables.value.Value;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Uploads the input files requested for the registered subscriptions.
 */
class InputFilesProvider implements AutoCloseable {

    private static final Logger LOGGER = LoggerFactory.getLogger(InputFilesProvider.class);

    private final FileUploader fileUploader;
    private final Clock clock;
    private final CustomValuesService customValuesService;
    /**
     * An entry exists from registerSubscription until removeListener, and requests for ids not
     * present are ignored.
     */
    private final ConcurrentMap<SubscriptionId, FileSource> subscriptions = new ConcurrentHashMap<>();

    /**
     * Supplies the hash and path of the empty file served to any subscription, and is closed
     * together with the provider.
     */
    private final EmptyFileInfo emptyFileInfo = new EmptyFileInfo();

    /**
     * Holds one handle per content hash. It is a SharedFileUpload while the upload is pending or
     * running, and NO_OP after success so repeated requests do nothing. There is no entry after a
     * failure or after cancelAll.
     */
    private final ConcurrentMap<ContentHash, UploadHandle> uploadsByHash = new ConcurrentHashMap<>();

    public InputFilesProvider(FileUploader fileUploader,
                              Clock clock,
                              CustomValuesService customValuesService) {
        this.fileUploader = fileUploader;
        this.clock = clock;
        this.customValuesService = customValuesService;
    }

    ContentHash getEmptyFileHash() {
        return emptyFileInfo.getHash();
    }

    void registerSubscription(SubscriptionId subscriptionId,
                              List<RequiredFile> requiredFiles,
                              TransferListener transferListener,
                              UploadErrorHandler errorHandler) {
        // Duplicate hashes keep the first RequiredFile. For example, files A and B with equal hash
        // h map h to A, so only A is uploaded and its path appears in events.
        Map<ContentHash, RequiredFile> requiredFilesMap = requiredFiles.stream()
            .collect(Collectors.toMap((Function<RequiredFile, ContentHash> & Serializable) RequiredFile::getContentHash, Function.identity(), (BinaryOperator<RequiredFile> & Serializable) (first, second) -> first));
        // Registering the same id again replaces its earlier FileSource.
        subscriptions.put(subscriptionId, FileSource.create(
            requiredFilesMap,
            transferListener,
            errorHandler
        ));
    }

    void removeListener(SubscriptionId subscriptionId) {
        FileSource fileSource = subscriptions.remove(subscriptionId);
        if (fileSource != null) {
            // The empty file is not in the required-files map, so it has to be left separately on
            // the next line.
            fileSource.getRequiredFiles().keySet().forEach((Consumer<ContentHash> & Serializable) hash -> cancelFileUpload(subscriptionId, hash));
            cancelFileUpload(subscriptionId, getEmptyFileHash());
        }
    }

    private void cancelFileUpload(SubscriptionId subscriptionId, ContentHash hash) {
        // Runs inside compute, so the removal is atomic with other updates of this hash. The
        // handle is returned unchanged, so the entry stays even after the last subscriber leaves.
        // That entry is removed later, when the cancelled upload completes and the whenUploaded
        // callback maps it to null.
        updateUpload(hash, (UnaryOperator<UploadHandle> & Serializable) uploadHandle -> {
            if (uploadHandle != null) {
                uploadHandle.removeSubscriber(subscriptionId);
            }
            return uploadHandle;
        });
    }

    public void handleMessage(BrokerMessage brokerMessage) {
        // Other message types on the same channel are ignored here.
        if (brokerMessage instanceof RequestFileCommand) {
            handleFileRequest((RequestFileCommand) brokerMessage);
        }
    }

    private void handleFileRequest(RequestFileCommand message) {
        FileSource fileSource = subscriptions.get(message.getSubscriptionId());
        // This drops requests that arrive after removeListener, or for ids never registered.
        if (fileSource == null) {
            LOGGER.debug("Ignoring input file request for {} requested from {}", message.getContentHash(), message.getSubscriptionId().getValue());
            return;
        }

        // The empty file is checked first because its hash is never in a subscription's
        // required-files map.
        if (message.getContentHash().equals(getEmptyFileHash())) {
            sendEmptyFile(fileSource, message.getToken(), message.getSubscriptionId());
            return;
        }

        sendRequestedFile(fileSource, message.getContentHash(), message.getToken(), message.getSubscriptionId());
    }

    private void sendEmptyFile(FileSource fileSource, String token, SubscriptionId subscriptionId) {
        startUpload(
            emptyFileInfo.getHash(),
            emptyFileInfo.getPath(),
            token,
            fileSource.getErrorHandler(),
            new ExecutorEventForwarder(fileSource.getTransferListener()),
            subscriptionId
        );
    }

    @SuppressFBWarnings(value = "SECPTI", justification = "Only authenticated agents will request files from us")
    private void sendRequestedFile(FileSource fileSource,
                                   ContentHash contentHash,
                                   String uploadToken,
                                   SubscriptionId subscriptionId) {
        RequiredFile requiredFile = fileSource.getRequiredFiles().get(contentHash);
        // Only files declared at registration can be uploaded. Any other hash is logged, recorded
        // as a custom value and not sent.
        if (requiredFile == null) {
            LOGGER.warn("Requested file '{}' not found in the list of required files known to the build", contentHash.getValue());
            customValuesService.addValue("Ignored upload request for unknown file");
            return;
        }
        startUpload(
            contentHash,
            Paths.get(requiredFile.getClientPath().getPath()),
            uploadToken,
            fileSource.getErrorHandler(),
            new FileEventReporter(requiredFile, fileSource.getTransferListener(), clock),
            subscriptionId
        );
    }

    private void startUpload(ContentHash contentHash,
                             Path path,
                             String uploadToken,
                             UploadErrorHandler errorHandler,
                             FileTransferListener transferListener,
                             SubscriptionId subscriptionId) {
        // The compute creates the upload only for the first requester of a hash. Later requesters
        // join it, so the path, token and uploader call captured from that first request are the
        // ones used.
        UploadHandle uploadHandle = updateUpload(contentHash, (UnaryOperator<UploadHandle> & Serializable) existing -> {
            UploadHandle upload = existing;
            if (existing == null) {
                // One composite listener per upload fans the uploader's events out to every
                // subscriber's own listener.
                CompositeTransferListener listeners = new CompositeTransferListener();
                upload = new SharedFileUpload(
                    path,
                    listeners,
                    (Supplier<CompletableFuture<Void>> & Serializable) () -> fileUploader.upload(path, contentHash, uploadToken, listeners)
                );
            }
            // The subscriber is added inside compute, so it is registered before any completion
            // callback can replace or remove the entry.
            upload.addSubscriber(subscriptionId, errorHandler, transferListener);
            return upload;
        });

        // whenUploaded starts the upload only on its first call for a handle. On success the entry
        // becomes NO_OP, so later requests for the hash do nothing until cancelAll. On any
        // failure, cancellation included, the entry is removed, so the next request builds a new
        // upload.
        uploadHandle.whenUploaded((Consumer<Throwable> & Serializable) throwable -> updateUpload(contentHash, (UnaryOperator<UploadHandle> & Serializable) existing ->
            throwable == null ? NoOpUploadHandle.NO_OP : null
        ));
    }

    private UploadHandle updateUpload(ContentHash contentHash, UnaryOperator<UploadHandle> updateFunction) {
        // compute applies the function atomically for the key, and a null result removes the
        // entry.
        return uploadsByHash.compute(contentHash, (BiFunction<ContentHash, UploadHandle, UploadHandle> & Serializable) (hash, upload) -> updateFunction.apply(upload));
    }

    @Override
    public void close() {
        // Pending uploads are cancelled before the empty file info and the uploader they use are
        // closed.
        Closeables.closeAll((AutoCloseable & Serializable) this::cancelAll, emptyFileInfo, fileUploader);
    }

    public void cancelAll() {
        fileUploader.cancelAll();
        // Clearing also drops NO_OP markers, so content already sent is uploaded again if it is
        // requested afterwards.
        uploadsByHash.clear();
    }

    /**
     * Keeps the latest start and progress events so that a subscriber joining mid-transfer is
     * brought up to date. All methods synchronize on this listener, so a newcomer's replay cannot
     * interleave with live events.
     */
    static class CompositeTransferListener extends FileTransferListener.ByKind {

        private final Map<SubscriptionId, FileTransferListener> listeners = new HashMap<>();
        private FileTransferStartEvent startEvent;
        private FileTransferProgressEvent progressEvent;

        synchronized void addListener(SubscriptionId subscriptionId, FileTransferListener listener) {
            listeners.put(subscriptionId, listener);
            // Replay happens only while a transfer is under way: start first, then the last
            // progress if there was one. After onFinish both are cleared, so a late joiner gets
            // nothing replayed.
            if (startEvent != null) {
                listener.onStart(startEvent);
                if (progressEvent != null) {
                    listener.onProgress(progressEvent);
                }
            }
        }

        synchronized void removeListener(SubscriptionId subscriptionId) {
            listeners.remove(subscriptionId);
        }

        @Override
        public synchronized void onStart(FileTransferStartEvent startEvent) {
            this.startEvent = startEvent;
            // A new start resets progress, so a value from an earlier attempt is never replayed
            // after it.
            this.progressEvent = null;
            listeners.values().forEach((Consumer<FileTransferListener> & Serializable) listener -> listener.onStart(startEvent));
        }

        @Override
        public synchronized void onProgress(FileTransferProgressEvent progressEvent) {
            this.progressEvent = progressEvent;
            listeners.values().forEach((Consumer<FileTransferListener> & Serializable) listener -> listener.onProgress(progressEvent));
        }

        @Override
        public synchronized void onFinish(FileTransferFinishEvent finishEvent) {
            this.startEvent = null;
            this.progressEvent = null;
            listeners.values().forEach((Consumer<FileTransferListener> & Serializable) listener -> listener.onFinish(finishEvent));
        }
    }

    @Value.Immutable
    interface FileSource {
        static FileSource create(Map<ContentHash, RequiredFile> requiredFiles,
                                 TransferListener transferListener,
                                 UploadErrorHandler errorHandler) {
            return FileSourceFactory.create(requiredFiles, transferListener, errorHandler);
        }

        Map<ContentHash, RequiredFile> getRequiredFiles();

        TransferListener getTransferListener();

        UploadErrorHandler getErrorHandler();
    }

    /**
     * whenUploaded takes a callback for completion, which SharedFileUpload passes null on success
     * and the failure otherwise.
     */
    interface UploadHandle {

        void addSubscriber(SubscriptionId subscriptionId, UploadErrorHandler errorHandler, FileTransferListener listener);

        void removeSubscriber(SubscriptionId subscriptionId);

        void whenUploaded(Consumer<Throwable> consumer);
    }

    static @ThreadSafe
    class SharedFileUpload implements UploadHandle {

        /**
         * Membership is checked again when a failure arrives, so a subscription that left in the
         * meantime is not told.
         */
        private final Set<SubscriptionId> subscribers = ConcurrentHashMap.newKeySet();
        /**
         * Completed once per upload. It holds the wrapped failure, or null on success or on a
         * failure counted as expected. Each subscriber's error handler is chained on it.
         */
        private final CompletableFuture<Throwable> uploadFailure = new CompletableFuture<>();

        private final Path file;
        private final Supplier<CompletableFuture<Void>> uploadAction;
        private final CompositeTransferListener listeners;

        @GuardedBy("this")
        private CompletableFuture<Void> upload;

        SharedFileUpload(Path file, CompositeTransferListener compositeListener, Supplier<CompletableFuture<Void>> uploadAction) {
            this.file = file;
            this.listeners = compositeListener;
            this.uploadAction = uploadAction;
        }

        @Override
        public void addSubscriber(SubscriptionId subscriptionId, UploadErrorHandler errorHandler, FileTransferListener listener) {
            // add returns false for a repeat request from the same subscription, which then
            // registers nothing again.
            if (subscribers.add(subscriptionId)) {
                uploadFailure.thenAccept((Consumer<Throwable> & Serializable) failure -> {
                    if (shouldReportFailure(subscriptionId, failure)) {
                        errorHandler.onUploadError(failure);
                    }
                });
                listeners.addListener(subscriptionId, listener);
            }
        }

        private boolean shouldReportFailure(SubscriptionId subscriptionId, Throwable failure) {
            return failure != null && subscribers.contains(subscriptionId);
        }

        @Override
        public void removeSubscriber(SubscriptionId subscriptionId) {
            subscribers.remove(subscriptionId);
            listeners.removeListener(subscriptionId);
            // When the last subscriber leaves, the running upload is cancelled. Its completion
            // then clears the map entry through the callback given to whenUploaded.
            if (subscribers.isEmpty()) {
                cancelUpload();
            }
        }

        @Override
        public synchronized void whenUploaded(Consumer<Throwable> whenComplete) {
            if (upload == null) {
                upload = uploadAction.get();
                upload.whenComplete((BiConsumer<Void, Throwable> & Serializable) (__, failure) -> {
                    // The map update runs before the failure is published to subscribers' error
                    // handlers.
                    whenComplete.accept(failure);
                    if (failure != null && !ThrowableUtils.isExpectedFailure(failure)) {
                        // Unexpected failures are wrapped together with the file path. Failures
                        // counted as expected complete with null, so they reach no error handler.
                        uploadFailure.complete(new FileUploadException("Failed to upload " + file, ThrowableUtils.unwrapCompletion(failure)));
                    } else {
                        uploadFailure.complete(null);
                    }
                });
            }
        }

        public synchronized void cancelUpload() {
            if (upload != null) {
                // CompletableFuture.cancel completes the future with a CancellationException. The
                // interrupt flag has no effect on it. It runs on another thread, so completion
                // callbacks never run inside the caller's map update.
                CompletableFuture<Void> running = upload;
                CompletableFuture.runAsync((Runnable & Serializable) () -> running.cancel(true));
            }
        }

    }

    /**
     * Marks content already uploaded: a request for it joins nothing and starts nothing.
     */
    private static class NoOpUploadHandle implements UploadHandle {

        static final UploadHandle NO_OP = new NoOpUploadHandle();

        @Override
        public void addSubscriber(SubscriptionId subscriptionId, UploadErrorHandler errorHandler, FileTransferListener listener) {
        }

        @Override
        public void removeSubscriber(SubscriptionId subscriptionId) {
        }

        @Override
        public void whenUploaded(Consumer<Throwable> consumer) {
        }
    }

    interface UploadErrorHandler {

        /**
         * An error handler that ignores every failure.
         */
        UploadErrorHandler NONE = (UploadErrorHandler & Serializable) cause -> {};

        void onUploadError(Throwable cause);
    }

    private static class FileEventReporter extends FileTransferListener.ByKind {

        private final RequiredFile file;
        private final TransferListener executorListener;
        private final Clock clock;
        /**
         * The last transferred byte count seen, repeated in the finished event; it stays 0 if no
         * progress event arrived.
         */
        private long transferredBytes;

        FileEventReporter(RequiredFile file,
                          TransferListener executorListener,
                          Clock clock) {
            this.file = file;
            this.executorListener = executorListener;
            this.clock = clock;
        }

        @Override
        public void onStart(FileTransferStartEvent startEvent) {
            executorListener.reportEvent(FileStartedEvent.create(startEvent.getTimestamp(), getLocalPath(), file.isDirectory()));
        }

        @Override
        public void onProgress(FileTransferProgressEvent progressEvent) {
            transferredBytes = progressEvent.getTransferredBytes();
            // Progress is stamped with the clock's current instant, while start and finish use the
            // event's own timestamp.
            executorListener.reportEvent(FileProgressEvent.create(clock.instant(), getLocalPath(), file.isDirectory(), progressEvent.getTotalBytes(), transferredBytes));
        }

        @Override
        public void onFinish(FileTransferFinishEvent finishEvent) {
            executorListener.reportEvent(FileFinishedEvent.create(finishEvent.getTimestamp(), getLocalPath(), file.isDirectory(), transferredBytes));
        }

        @SuppressFBWarnings(value = "SECPTI", justification = "Only authenticated agents will request files from us")
        private Path getLocalPath() {
            return Paths.get(file.getClientPath().getPath());
        }
    }

    /**
     * Used for the empty file. The path comes from the transfer request, the directory flag is
     * always false, and events go to transferEvent instead of reportEvent.
     */
    private static class ExecutorEventForwarder extends FileTransferListener.ByKind {

        private final TransferListener executorListener;
        private long transferredBytes;

        ExecutorEventForwarder(TransferListener executorListener) {
            this.executorListener = executorListener;
        }

        @Override
        public void onStart(FileTransferStartEvent startEvent) {
            executorListener.transferEvent(FileStartedEvent.create(startEvent.getTimestamp(), startEvent.getRequest().path(), false));
        }

        @Override
        public void onProgress(FileTransferProgressEvent progressEvent) {
            transferredBytes = progressEvent.getTransferredBytes();
            executorListener.transferEvent(FileProgressEvent.create(progressEvent.getTimestamp(), progressEvent.getRequest().path(), false, progressEvent.getTotalBytes(), transferredBytes));
        }

        @Override
        public void onFinish(FileTransferFinishEvent finishEvent) {
            executorListener.transferEvent(FileFinishedEvent.create(finishEvent.getTimestamp(), finishEvent.getRequest().path(), false, transferredBytes));
        }
    }
}
