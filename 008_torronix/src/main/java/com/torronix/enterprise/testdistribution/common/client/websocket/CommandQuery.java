/*
 * Sends one command over a WebSocketChannel and blocks until a matching reply arrives or the
 * timeout runs out, then returns that reply in an Optional. A temporary listener watches every
 * incoming message on the channel and completes a future with the first one that is an instance of
 * the response type and that the predicate pairs with the sent command. The listener is added
 * before the send and removed in a finally block, so each call sees only the replies that arrive
 * during that call. A timeout or an interrupt gives an empty result, and a failed send is rethrown
 * as a RuntimeException.
 */
package com.torronix.enterprise.testdistribution.common.client.websocket;

import com.torronix.enterprise.java.c.ThrowableUtils;

import java.io.Serializable;
import java.time.Duration;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BiPredicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CommandQuery<T, C extends T, R extends T> {
    private static final Logger logger = LoggerFactory.getLogger(CommandQuery.class);

    private final Class<R> responseType;
    /**
     * Decides whether a reply of the response type answers this particular command. Replies that
     * fail the test are ignored and the wait goes on.
     */
    private final BiPredicate<? super C, ? super R> responsePredicate;
    private final CommandQuery.QueryTimeoutHandler<C> timeoutHandler;

    public CommandQuery(Class<R> responseType, BiPredicate<? super C, ? super R> responsePredicate) {
        // By default a timeout is only logged at debug level, and query then returns an empty
        // Optional.
        this(responseType, responsePredicate, (QueryTimeoutHandler<C> & Serializable) (command, timeout, cause) -> logger.debug("Query timed out after {}: {}", timeout, command, cause));
    }

    public CommandQuery(Class<R> responseType, BiPredicate<? super C, ? super R> responsePredicate, CommandQuery.QueryTimeoutHandler<C> timeoutHandler) {
        this.responseType = responseType;
        this.responsePredicate = responsePredicate;
        this.timeoutHandler = timeoutHandler;
    }

    public Optional<R> query(WebSocketChannel<T> channel, C command, Duration timeout) throws RuntimeException {
        CompletableFuture<R> future = new CompletableFuture<>();
        // Runs for every incoming message on the channel, including ones meant for other callers.
        // Completing an already completed future has no effect, so only the first match counts.
        IncomingMessageListener<Object> messageListener = (IncomingMessageListener<Object> & Serializable) incoming -> {
            if (responseType.isInstance(incoming)) {
                R message = responseType.cast(incoming);
                if (responsePredicate.test(command, message)) {
                    future.complete(message);
                }
            }
        };
        // The listener is registered before the command goes out, so a reply that arrives before
        // future.get is reached is still caught.
        channel.addListener(messageListener);
        try {
            if (sendAndAwait(channel, command)) {
                // The timeout covers only the wait for the reply, which starts after the send has
                // completed; the send itself is awaited with no limit. A sub-millisecond Duration
                // truncates to 0 ms, so the call returns a reply only if one has already arrived.
                return Optional.of(future.get(timeout.toMillis(), TimeUnit.MILLISECONDS));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (TimeoutException e) {
            timeoutHandler.handle(command, timeout, e);
        } catch (Exception e) {
            // A send failure reaches this point as the CompletionException built in sendAndAwait.
            // It is unwrapped so the RuntimeException carries the real cause.
            throw new RuntimeException("Failed to send command: " + command, ThrowableUtils.unwrapCompletion(e));
        } finally {
            channel.removeListener(messageListener);
        }
        return Optional.empty();
    }

    /**
     * Returns true once the send future completes normally, and false if the thread is
     * interrupted, which makes query return empty. A failed send is rethrown with its cause
     * wrapped in a CompletionException.
     */
    private static <T, C extends T> boolean sendAndAwait(WebSocketChannel<T> channel, C command) {
        try {
            channel.send(command).get();
            return true;
        } catch (ExecutionException e) {
            throw new CompletionException(e.getCause());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    @FunctionalInterface
    public interface QueryTimeoutHandler<C> {
        void handle(C command, Duration timeout, TimeoutException cause);
    }
}
