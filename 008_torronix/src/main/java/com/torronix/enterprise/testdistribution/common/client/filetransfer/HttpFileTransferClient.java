/*
 * Uploads files as HTTP PUT requests on a fixed thread pool, reports start, byte progress and
 * finish to a listener, and completes a CompletableFuture with the outcome. upload builds the
 * request from the caller's headers plus a request id, with a repeatable entity that streams the
 * file and counts bytes. submit runs the request on the pool and drains the response. A 2xx status
 * completes the future; any other status, or a thrown exception, fails it with a
 * FileTransferException. When the future completes with an interruption, the HTTP request is
 * aborted, and close stops the pool and interrupts transfers still running.
 */
package com.torronix.enterprise.testdistribution.common.client.filetransfer;

import com.torronix.enterprise.java.collection.PrefixMatch;
import com.torronix.enterprise.java.c.ThrowableUtils;
import com.torronix.enterprise.testdistribution.common.client.http.HttpClientFactory;
import com.torronix.scan.plugin.internal.resourceusage.capture.ExecutorFactory;
import com.torronix.scan.plugin.internal.dep.org.apache.commons.io.IOUtils;
import com.torronix.scan.plugin.internal.dep.org.apache.commons.io.input.ProxyInputStream;
import com.torronix.scan.plugin.internal.dep.org.apache.commons.io.output.CountingOutputStream;
import com.torronix.scan.plugin.internal.dep.org.apache.commons.lang3.StringUtils;
import com.torronix.scan.plugin.internal.dep.org.apache.http.Header;
import com.torronix.scan.plugin.internal.dep.org.apache.http.HeaderIterator;
import com.torronix.scan.plugin.internal.dep.org.apache.http.HttpEntity;
import com.torronix.scan.plugin.internal.dep.org.apache.http.HttpResponse;
import com.torronix.scan.plugin.internal.dep.org.apache.http.StatusLine;
import com.torronix.scan.plugin.internal.dep.org.apache.http.client.methods.CloseableHttpResponse;
import com.torronix.scan.plugin.internal.dep.org.apache.http.client.methods.HttpUriRequest;
import com.torronix.scan.plugin.internal.dep.org.apache.http.client.methods.RequestBuilder;
import com.torronix.scan.plugin.internal.dep.org.apache.http.config.ConnectionConfig;
import com.torronix.scan.plugin.internal.dep.org.apache.http.entity.AbstractHttpEntity;
import com.torronix.scan.plugin.internal.dep.org.apache.http.entity.ContentType;
import com.torronix.scan.plugin.internal.dep.org.apache.http.impl.client.CloseableHttpClient;
import com.torronix.scan.plugin.internal.dep.org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.text.MessageFormat;
import java.time.Clock;
import java.time.Instant;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.gradle.internal.classpath.declarations.NioFileInterceptors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpFileTransferClient implements FileTransferClient {

    /**
     * Taken from the HTTP library's default ConnectionConfig, so file copies use the same buffer
     * size as the connection layer.
     */
    static final int bufferSize = ConnectionConfig.custom().build().getBufferSize();
    private static final Logger logger = LoggerFactory.getLogger(HttpFileTransferClient.class);
    /**
     * Shared by all instances so each client's pool threads get a distinct number in their names;
     * for example, the second client created names its threads "http-file-transfer-client-2-...".
     */
    private static final AtomicInteger clientCounter = new AtomicInteger();
    private final CloseableHttpClient httpClient;
    private final Clock clock;
    private final ExecutorService executor;

    public HttpFileTransferClient(CloseableHttpClient httpClient, Clock clock) {
        this.httpClient = httpClient;
        this.clock = clock;
        // The pool is sized from the same system property that HttpClientFactory uses for its
        // per-route connection limit, read once at construction.
        this.executor = ExecutorFactory.newFixedPool(HttpClientFactory.maxParallelConnections(), "http-file-transfer-client-" + clientCounter.incrementAndGet() + "-%d");
    }

    @Override
    public CompletableFuture<Void> upload(FileTransferRequest transferRequest, FileTransferListener listener) {
        // The start event is sent from the pool thread just before the request runs, and the
        // finish event from the future's completion, with a null throwable on success. The
        // response body is ignored, so a successful future always holds null.
        return submit(
                "upload",
                transferRequest,
                withHeaders(RequestBuilder.put(transferRequest.uri()), transferRequest)
                        .setEntity(new UploadEntity(transferRequest, listener, clock))
                        .build(),
                (Runnable & Serializable) () -> listener.onEvent(FileTransferStartEvent.of(clock.instant(), transferRequest)),
                (ResponseHandler<Void> & Serializable) entity -> null,
                (Consumer<Throwable> & Serializable) e -> listener.onEvent(FileTransferFinishEvent.of(clock.instant(), transferRequest, e))
        );
    }

    private static RequestBuilder withHeaders(RequestBuilder requestBuilder, FileTransferRequest transferRequest) {
        // Caller headers go first and X-Request-Id last; addHeader appends, so a caller header
        // with the same name is kept alongside it rather than replaced.
        transferRequest.headers().forEach((BiConsumer<String, String> & Serializable) requestBuilder::addHeader);
        requestBuilder.addHeader("X-Request-Id", transferRequest.requestId());
        return requestBuilder;
    }

    @FunctionalInterface
    private interface ResponseHandler<T> {
        T handle(HttpEntity responseEntity) throws IOException;
    }

    private <T> CompletableFuture<T> submit(
            String verb,
            FileTransferRequest transferRequest,
            HttpUriRequest request,
            Runnable onStart,
            ResponseHandler<T> responseHandler,
            Consumer<Throwable> onFinish
    ) {
        CompletableFuture<T> future = new CompletableFuture<>();
        // Registered before the task is submitted, so onFinish runs once however the future
        // completes, including cancellation from outside.
        future.whenComplete((BiConsumer<T, Throwable> & Serializable) (o, e) -> {
            onFinish.accept(e);
        });

        executor.submit(
                (Runnable & Serializable)
                        () -> {
                            // Runs on the pool thread, so the start event fires only when the task
                            // actually begins, not when it is queued.
                            onStart.run();
                            StatusLine statusLine;
                            ResponseHeaders headers;
                            T result;
                            // try-with-resources closes the response even when the handler throws.
                            try (CloseableHttpResponse response = httpClient.execute(request)) {
                                statusLine = response.getStatusLine();
                                headers = new ResponseHeaders(response);
                                logResponseHeaders(response);

                                HttpEntity responseEntity = response.getEntity();
                                try {
                                    result = responseHandler.handle(responseEntity);
                                } finally {
                                    // Draining the entity in finally frees the connection for
                                    // reuse even if the handler failed or read nothing.
                                    EntityUtils.consumeQuietly(responseEntity);
                                }
                            } catch (Exception e) {
                                // An aborted request is reported as a cancellation
                                if (request.isAborted()) {
                                    // The original exception is kept as suppressed so the
                                    // underlying error remains visible inside the resulting
                                    // FileTransferException.
                                    Exception canceled = new CancellationException("Request was aborted");
                                    canceled.addSuppressed(e);
                                    e = canceled;
                                }
                                // The return is required because statusLine, headers and result
                                // are not assigned on this path; completeResponse is skipped
                                // entirely.
                                failTransfer(verb, transferRequest, future, e);
                                return;
                            }
                            // Placed outside the try, so only request execution and response
                            // handling are caught; the status check runs after the response has
                            // been closed.
                            completeResponse(verb, transferRequest, future, result, statusLine, headers);
                        }
        );

        // Registered after submission. If the future completes with an interruption, the in-flight
        // request is aborted, and the task's catch then reports a CancellationException. Whichever
        // completion comes first wins, so a later failTransfer call does not change a future that
        // was already cancelled.
        future.whenComplete(
                (BiConsumer<T, Throwable> & Serializable)
                        (o, e) -> {
                            if (ThrowableUtils.isInterruption(e)) {
                                // Calling abort will attempt to close the connection.
                                request.abort();
                            }
                        }
        );
        return future;
    }

    private static <T> void completeResponse(String verb, FileTransferRequest transferRequest, CompletableFuture<T> future, T result, StatusLine statusLine, FileTransferException.Headers headers) {
        // Only 2xx counts as success. For a 304 or 404 the handler still ran, but its result is
        // discarded and the future fails.
        if (isSuccessStatus(statusLine.getStatusCode())) {
            future.complete(result);
        } else {
            // Produces text such as "[404 Not Found]".
            String statusCode = MessageFormat.format("[{0} {1}]", statusLine.getStatusCode(), statusLine.getReasonPhrase());
            logger.info("File transfer failed with status code {} and response headers {}", statusCode, formatHeaders(headers));

            // The status code and headers are carried on the exception so the retry layer can
            // decide based on them.
            future.completeExceptionally(
                    new FileTransferException(
                            "Failed to " + verb + " file (rid=" + transferRequest.requestId() + ") " + transferRequest.path() + " with status code " + statusCode,
                            statusLine.getStatusCode(),
                            headers,
                            transferRequest
                    ));
        }
    }

    private static <T> void failTransfer(String verb, FileTransferRequest transferRequest, CompletableFuture<T> future, Exception e) {
        // Only the cause is attached here, with no status code or headers, even when the exception
        // came from the response handler after a response had arrived.
        future.completeExceptionally(new FileTransferException("Failed to " + verb + " file (rid=" + transferRequest.requestId() + ") " + transferRequest.path(), e, transferRequest));
    }

    private static boolean isSuccessStatus(int statusCode) {
        return statusCode >= 200 && statusCode <= 299;
    }

    private static String formatHeaders(FileTransferException.Headers headers) {
        // Renders text such as {Content-Type: text/plain, Content-Length: 0}; a null header value
        // prints as an empty string.
        return headers.headerEntries().map((Function<PrefixMatch<String, String>, String> & Serializable) headerEntry -> headerEntry.key() + ": " + StringUtils.defaultString(headerEntry.value())).collect(Collectors.joining(", ", "{", "}"));
    }

    private static void logResponseHeaders(CloseableHttpResponse response) {
        // The guard avoids iterating over the headers when trace logging is off.
        if (logger.isTraceEnabled()) {
            HeaderIterator it = response.headerIterator();
            while (it.hasNext()) {
                Header header = it.nextHeader();
                logger.trace("Got response header {}={}", header.getName(), header.getValue());
            }
        }
    }

    @Override
    public void close() {
        // interrupt all currently running operations
        executor.shutdownNow();
        try {
            // Waits at most 30 seconds and throws IllegalStateException on timeout; if the wait is
            // interrupted, the flag is restored and the method returns normally.
            if (!executor.awaitTermination(30, TimeUnit.SECONDS)) {
                throw new IllegalStateException("Failed to terminate executor service within 30 seconds");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Keeps a reference to the response and reads headers from it on each call.
     */
    private static class ResponseHeaders implements FileTransferException.Headers {
        private final HttpResponse response;

        ResponseHeaders(HttpResponse response) {
            this.response = response;
        }

        @Override
        public String getHeader(String headerName) {
            // Returns the first value when a header repeats, or null when the header is absent.
            Header firstHeader = response.getFirstHeader(headerName);
            return firstHeader == null ? null : firstHeader.getValue();
        }

        @Override
        public Stream<PrefixMatch<String, String>> headerEntries() {
            return Stream.of(response.getAllHeaders())
                    .map((Function<Header, PrefixMatch<String, String>> & Serializable) header -> PrefixMatch.of(header.getName(), header.getValue()));
        }
    }

    /**
     * Repeatable and non-streaming, so the HTTP client may send it more than once; each writeTo
     * reopens the file and restarts progress counting from zero.
     */
    private static class UploadEntity extends AbstractHttpEntity {

        private final FileTransferRequest transferRequest;
        private final FileTransferListener listener;
        private final Clock clock;
        private final long contentLength;


        UploadEntity(FileTransferRequest transferRequest, FileTransferListener listener, Clock clock) {
            this.transferRequest = transferRequest;
            this.listener = listener;
            this.clock = clock;
            try {
                // The size is read once and declared as Content-Length. A missing or unreadable
                // file fails here, that is, synchronously inside upload on the caller's thread,
                // not through the returned future.
                this.contentLength = Files.size(transferRequest.path());
            } catch (IOException e) {
                throw new UncheckedIOException("Failed to determine size of upload file: " + transferRequest.path(), e);
            }
            setContentType(ContentType.APPLICATION_OCTET_STREAM.toString());
        }

        @Override
        public boolean isRepeatable() {
            return true;
        }

        @Override
        public long getContentLength() {
            return contentLength;
        }

        @Override
        public InputStream getContent() throws IOException {
            // getContent reports progress as the stream is read, while writeTo reports as the
            // stream is written; both send FileTransferProgressEvent with the file size as the
            // total.
            return new ProgressInputStream(openStream(), listener, clock, transferRequest, contentLength);
        }

        @Override
        public void writeTo(OutputStream outStream) throws IOException {
            // An anonymous subclass forwards each progress callback to the listener as an event.
            ProgressOutputStream progressStream = new ProgressOutputStream(outStream, transferRequest, contentLength, clock) {
                @Override
                void onProgress(Instant now, FileTransferRequest transferRequest, long transferredBytes, long totalBytes) {
                    listener.onEvent(FileTransferProgressEvent.of(now, transferRequest, transferredBytes, totalBytes));
                }
            };
            try (InputStream stream = openStream()) {
                // Each write of up to bufferSize bytes triggers one progress event. If the buffer
                // is 8,192 bytes and reads fill it, a 20,000-byte file yields events at 8192,
                // 16384 and 20000.
                IOUtils.copy(stream, progressStream, bufferSize);
            }
        }

        private InputStream openStream() throws IOException {
            // A new stream is opened on every call, so each send starts from the first byte.
            return NioFileInterceptors.intercept_newInputStream(transferRequest.path(), new OpenOption[0],
                    "com.torronix.enterprise.testdistribution.common.client.filetransfer.a$b");
        }

        @Override
        public boolean isStreaming() {
            return false;
        }
    }

    /**
     * CountingOutputStream keeps the running byte count, and subclasses decide where progress is
     * reported.
     */
    private abstract static class ProgressOutputStream extends CountingOutputStream {
        private final FileTransferRequest transferRequest;
        private final long totalBytes;
        private final Clock clock;

        ProgressOutputStream(OutputStream delegate, FileTransferRequest transferRequest, long totalBytes, Clock clock) {
            super(delegate);
            this.transferRequest = transferRequest;
            this.totalBytes = totalBytes;
            this.clock = clock;
        }

        @Override
        protected void afterWrite(int n) throws IOException {
            // Called after the delegate has accepted the bytes, so the reported count already
            // includes this write.
            onProgress(clock.instant(), transferRequest, getByteCount(), totalBytes);
            super.afterWrite(n);
        }

        abstract void onProgress(Instant now, FileTransferRequest transferRequest, long transferredBytes, long totalBytes);
    }

    private static final class ProgressInputStream extends ProxyInputStream {

        private final FileTransferListener listener;
        private final Clock clock;
        private final FileTransferRequest transferRequest;
        private final long contentLength;

        /**
         * Updated only under the instance lock, by afterRead and skip.
         */
        private long bytesRead;

        ProgressInputStream(InputStream in, FileTransferListener listener, Clock clock, FileTransferRequest transferRequest, long contentLength) {
            super(in);
            this.listener = listener;
            this.clock = clock;
            this.transferRequest = transferRequest;
            this.contentLength = contentLength;
        }

        @Override
        protected synchronized void afterRead(final int n) {
            // Don't want to update the count if we have reached EOF.
            if (n != -1) {
                // A read that returns -1 at end of stream still sends an event, with the count
                // unchanged.
                bytesRead += n;
            }
            listener.onEvent(FileTransferProgressEvent.of(clock.instant(), transferRequest, bytesRead, contentLength));
        }

        @Override
        public synchronized long skip(final long length) throws IOException {
            final long skip = super.skip(length);
            // Skipped bytes count as transferred, because they are consumed from the file without
            // being read.
            bytesRead += skip;
            return skip;
        }
    }
}
