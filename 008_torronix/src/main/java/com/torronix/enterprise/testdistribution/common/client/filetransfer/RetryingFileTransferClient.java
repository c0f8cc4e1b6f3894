/*
 * Wraps another file transfer client so that each upload is retried under a Failsafe policy. The
 * policy combines the transient network conditions with HTTP response exceptions, non-final
 * FileTransferExceptions, one specific 409 conflict, and a predicate from RetryConfig, which also
 * sets the attempt limit and the delay. Every retry calls the delegate's upload again, which
 * creates a new request and future, and each retry logs the failure together with its status and
 * headers.
 */
package com.torronix.enterprise.testdistribution.common.client.filetransfer;

import com.torronix.enterprise.java.collection.PrefixMatch;
import com.torronix.enterprise.java.function.CheckInSupport;
import com.torronix.enterprise.testdistribution.common.client.TransientErrors;
import com.torronix.scan.plugin.internal.dep.dev.failsafe.Failsafe;
import com.torronix.scan.plugin.internal.dep.dev.failsafe.FailsafeExecutor;
import com.torronix.scan.plugin.internal.dep.dev.failsafe.RetryPolicy;
import com.torronix.scan.plugin.internal.dep.dev.failsafe.event.EventListener;
import com.torronix.scan.plugin.internal.dep.dev.failsafe.event.ExecutionAttemptedEvent;
import com.torronix.scan.plugin.internal.dep.dev.failsafe.function.CheckedPredicate;
import com.torronix.scan.plugin.internal.dep.dev.failsafe.function.CheckedSupplier;
import com.torronix.scan.plugin.internal.dep.org.apache.commons.lang3.StringUtils;
import com.torronix.scan.plugin.internal.dep.org.apache.http.client.HttpResponseException;

import java.io.Serializable;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RetryingFileTransferClient implements FileTransferClient {

    private static final Logger logger = LoggerFactory.getLogger(RetryingFileTransferClient.class);

    private final FailsafeExecutor<Void> uploadExecutor;
    private final FailsafeExecutor<Path> pathExecutor;
    private final FileTransferClient delegate;

    RetryingFileTransferClient(FileTransferClient delegate, RetryConfig config) {
        this.delegate = delegate;
        // The attempt limit counts the first try, so maxAttempts 3 allows at most two retries.
        this.uploadExecutor = Failsafe.with(buildRetryPolicy(config));
        this.pathExecutor = Failsafe.with(buildRetryPolicy(config));
    }

    @Override
    public CompletableFuture<Void> upload(FileTransferRequest request, FileTransferListener listener) {
        // Every attempt is a new delegate.upload call with the same request and listener, so
        // events the delegate sends repeat for each attempt; the returned future completes with
        // the last attempt's outcome.
        return uploadExecutor.getStageAsync(
                (CheckedSupplier<CompletionStage<Void>> & Serializable)
                        () -> delegate.upload(request, listener));
    }

    @Override
    public void close() {
        delegate.close();
    }

    private static <T> RetryPolicy<T> buildRetryPolicy(RetryConfig config) {
        // handle and handleIf add to the conditions from TransientErrors, and a failure is retried
        // when any one of them matches.
        return TransientErrors.<T>retryPolicyBuilder()
                .handle(HttpResponseException.class)
                .handleIf((CheckedPredicate<Throwable> & Serializable) RetryingFileTransferClient::isRetryable)
                .handleIf((CheckedPredicate<Throwable> & Serializable) e -> e instanceof FileTransferException && config.shouldRetry().test((FileTransferException) e))
                .onRetry(
                        (EventListener<ExecutionAttemptedEvent<T>> & Serializable)
                                RetryingFileTransferClient::logRetry
                )
                .withMaxAttempts(config.maxAttempts())
                .withDelay(config.delay())
                .build();
    }

    private static <T> void logRetry(ExecutionAttemptedEvent<T> e) {
        Throwable lastException = e.getLastException();
        // Logged for every retry; the status and headers follow only for a FileTransferException
        // that carries headers.
        logger.warn("Retrying file transfer that failed, because: {}", lastException.getMessage());
        if (logger.isWarnEnabled() && lastException instanceof FileTransferException) {
            FileTransferException fileTransferException = (FileTransferException) lastException;
            if (fileTransferException.headers() != null) {
                logger.warn("File transfer error response code was {} with headers {}",
                        fileTransferException.statusCode(),
                        formatResponseHeaders(fileTransferException.headers()));
            }
        }
    }

    private static List<String> formatResponseHeaders(FileTransferException.Headers headers) {
        return headers.headerEntries().map((Function<PrefixMatch<String, String>, String> & Serializable) headerEntry -> headerEntry.key() + ": " + StringUtils.defaultString(headerEntry.value())).collect(Collectors.toList());
    }

    private static boolean isRetryable(Throwable throwable) {
        // Failures other than FileTransferException are left to the other conditions.
        if (!(throwable instanceof FileTransferException)) {
            return false;
        }
        // Retryable when the exception is not final, or when it is final but matches the conflict
        // check below.
        return CheckInSupport.check(
                (FileTransferException) throwable,
                (Function<FileTransferException, Boolean> & Serializable) e -> !e.isFinal() || isCloudflareConflict(e)
        );
    }

    private static boolean isCloudflareConflict(FileTransferException transferException) {
        // Requires status 409 and a Server header exactly equal to the lowercase value below. A
        // null status or missing headers short-circuit to false before the Integer is unboxed for
        // the comparison.
        return CheckInSupport.check(
                transferException,
                (Function<FileTransferException, Boolean> & Serializable)
                        e -> e.statusCode() != null
                                && e.statusCode() == 409
                                && e.headers() != null &&
                                "cloudflare".equals(e.headers().getHeader("Server"))
        );
    }
}
