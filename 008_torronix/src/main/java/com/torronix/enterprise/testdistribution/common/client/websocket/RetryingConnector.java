/*
 * Adds retries to another connector's connect. Each attempt calls the delegate again with the same
 * listener, under a Failsafe policy that retries on frame-corruption and timeout exceptions and on
 * failed results whose HTTP status is retryable. The policy stops early on a proxy connect error
 * or once the delegate is no longer open. The connected flag is set by the first successful
 * attempt and affects how later 404 responses are judged. If all retries fail, the returned future
 * fails with a ConnectionException that names the delegate's URI.
 */
package com.torronix.enterprise.testdistribution.common.client.websocket;

import com.torronix.enterprise.testdistribution.common.client.TransientErrors;
import com.torronix.enterprise.java.c.ThrowableUtils;
import com.torronix.enterprise.java.functional.Result;
import com.torronix.scan.plugin.internal.dep.dev.failsafe.Failsafe;
import com.torronix.scan.plugin.internal.dep.dev.failsafe.RetryPolicy;
import com.torronix.scan.plugin.internal.dep.dev.failsafe.event.EventListener;
import com.torronix.scan.plugin.internal.dep.dev.failsafe.event.ExecutionAttemptedEvent;
import com.torronix.scan.plugin.internal.dep.dev.failsafe.event.ExecutionCompletedEvent;
import com.torronix.scan.plugin.internal.dep.dev.failsafe.function.CheckedPredicate;
import com.torronix.scan.plugin.internal.dep.dev.failsafe.function.CheckedSupplier;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.http.HttpResponseStatus;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.http.websocketx.CorruptedWebSocketFrameException;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.proxy.HttpProxyHandler;

import java.io.Serializable;
import java.net.URI;
import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

public class RetryingConnector implements Connector<ConnectionListener> {

    private static final Duration MAX_DURATION = Duration.ofHours(1);

    private final Connector<ClientListener> delegate;
    /**
     * Is only ever set to true, never cleared, so once any connect through this instance has
     * succeeded, every later 404 is treated as transient.
     */
    private final AtomicBoolean connected;

    public RetryingConnector(Connector<ClientListener> delegate) {
        this.delegate = delegate;
        this.connected = new AtomicBoolean();
    }

    @Override
    public CompletableFuture<ConnectResult> connect(ConnectionListener listener) {
        // The backoff starts at 10 ms and grows by 1.5 per retry (10, 15, 22.5 ms and so on) until
        // it is capped at 10 s after about 18 retries. Jitter varies each delay randomly by up to
        // 10%. A retry count of -1 means unlimited retries, so the one-hour maximum duration is
        // the only bound besides the abort rules.
        return connectWithRetry(listener, TransientErrors.<ConnectResult>retryPolicyBuilder()
            .handle(CorruptedWebSocketFrameException.class, TimeoutException.class)
            .handleResultIf((CheckedPredicate<ConnectResult> & Serializable) this::isRetryable)
            .abortOn(HttpProxyHandler.HttpProxyConnectException.class)
            .abortIf((CheckedPredicate<ConnectResult> & Serializable) result -> !isOpen())
            .withBackoff(10, Duration.ofSeconds(10).toMillis(), ChronoUnit.MILLIS, 1.5)
            .withJitter(0.1)
            .withMaxDuration(MAX_DURATION)
            .withMaxRetries(-1)
            .onFailedAttempt((EventListener<ExecutionAttemptedEvent<ConnectResult>> & Serializable) event -> {
                // A failed attempt has either a thrown exception or a FAILURE result. When there
                // is no last result, the listener gets the exception; otherwise it gets that
                // result's ClientConnection.
                listener.onConnectionAttemptFailed(
                        event.getAttemptCount(),
                        event.getLastResult() == null
                                ? Result.error(event.getLastException())
                                : Result.value(event.getLastResult().getClientConnection())
                );
            })
            .onSuccess((EventListener<ExecutionCompletedEvent<ConnectResult>> & Serializable) event -> connected.set(true))
            .build()
        ).exceptionally((Function<Throwable, ConnectResult> & Serializable) e -> {
            // Reached when retries run out, the one-hour limit passes, an abort rule fires, or a
            // failure that is not retryable occurs. The cause is unwrapped from any
            // CompletionException before wrapping.
            throw new ConnectionException("Unable to connect to " + delegate.getUri(), ThrowableUtils.unwrapCompletion(e));
        });
    }

    @Override
    public boolean isOpen() {
        return delegate.isOpen();
    }

    @Override
    public URI getUri() {
        return delegate.getUri();
    }

    private boolean isRetryable(ConnectResult result) {
        // Only FAILURE results are retried. A FAILURE result must carry a ClientConnection,
        // because its status code is read here.
        return result.getStatus() == ConnectResult.Status.FAILURE && isRetryableStatus(result.getClientConnection().getStatusCode());
    }

    private boolean isRetryableStatus(int statusCode) {
        // Any status outside 400–499 is retried, for example 503. Statuses inside that range, for
        // example 401, end the retries, except 404 after a connection has already succeeded once.
        return !isClientError(statusCode) || isNotFoundWhileConnected(statusCode);
    }

    private static boolean isClientError(int statusCode) {
        return 400 <= statusCode && statusCode <= 499;
    }

    private boolean isNotFoundWhileConnected(int statusCode) {
        return statusCode == HttpResponseStatus.NOT_FOUND.code() && connected.get();
    }

    private CompletableFuture<ConnectResult> connectWithRetry(ConnectionListener listener, RetryPolicy<ConnectResult> retryPolicy) {
        return Failsafe.with(retryPolicy).getStageAsync((CheckedSupplier<CompletionStage<ConnectResult>> & Serializable) () -> delegate.connect(listener));
    }

}
