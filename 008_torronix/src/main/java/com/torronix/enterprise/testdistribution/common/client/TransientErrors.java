/*
 * Classifies failures as transient network errors and supplies a Failsafe retry-policy builder set
 * up to retry them. The builder handles a failure in any of these cases: it is one of the listed
 * socket, EOF, channel or host exception types; its root cause is such a type; its root cause is
 * an IOException whose message matches the connection pattern; it is an SSL handshake failure with
 * the exact abrupt-close message; or it is an SSL exception whose root cause is a buffer
 * underflow. Callers add their own conditions and limits to the returned builder before building
 * it.
 */
package com.torronix.enterprise.testdistribution.common.client;

import com.torronix.scan.plugin.internal.dep.dev.failsafe.RetryPolicy;
import com.torronix.scan.plugin.internal.dep.dev.failsafe.RetryPolicyBuilder;
import com.torronix.scan.plugin.internal.dep.dev.failsafe.function.CheckedPredicate;
import com.torronix.scan.plugin.internal.dep.org.apache.commons.lang3.StringUtils;
import com.torronix.scan.plugin.internal.dep.org.apache.commons.lang3.exception.ExceptionUtils;

import java.io.EOFException;
import java.io.IOException;
import java.io.Serializable;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.BufferUnderflowException;
import java.nio.channels.ClosedChannelException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

public class TransientErrors {

    /**
     * Used both directly by the policy's handle call and against the root cause in isTransient, so
     * a SocketException wrapped inside another exception still counts.
     */
    private static final List<Class<? extends Throwable>> retryableExceptionTypes = Collections.unmodifiableList(Arrays.<Class<? extends Throwable>>asList(
            SocketException.class,
            SocketTimeoutException.class,
            EOFException.class,
            ClosedChannelException.class,
            UnknownHostException.class
    ));
    /**
     * Searched anywhere in the message, ignoring case: for example "Connection reset by peer"
     * matches the first alternative and "Broken pipe" matches the second.
     */
    private static final Predicate<String> retryableMessagePattern = Pattern.compile("connection.*(?:reset|closed|abort|broken)|broken.+pipe|.*bad_record_mac|.*failed to respond", Pattern.CASE_INSENSITIVE).asPredicate();
    /**
     * Anchored and case-sensitive, so the message must be exactly this text with nothing before or
     * after it.
     */
    private static final Predicate<String> abruptCloseMessagePattern = Pattern.compile("^Abruptly closed by peer$").asPredicate();

    /**
     * Generic in T so one set of conditions can back policies of any result type; Failsafe handles
     * a failure when any registered condition matches it.
     */
    public static <T> RetryPolicyBuilder<T> retryPolicyBuilder() {
        RetryPolicyBuilder<T> builder = RetryPolicy.builder();
        return builder
                .handle(retryableExceptionTypes)
                .handleIf((CheckedPredicate<Throwable> & Serializable) TransientErrors::isTransient)
                .handleIf((CheckedPredicate<Throwable> & Serializable) TransientErrors::isSslHandshakeAbort)
                .handleIf((CheckedPredicate<Throwable> & Serializable) TransientErrors::isSslBufferUnderflow);
    }

    private static boolean isTransient(Throwable failure) {
        // Only the deepest cause is inspected, so the type or message of an intermediate wrapper
        // does not make the failure transient.
        Throwable rootCause = ExceptionUtils.getRootCause(failure);
        return isRetryableIoError(rootCause) || retryableExceptionTypes.stream().anyMatch(type -> type.isInstance(rootCause));
    }

    private static boolean isRetryableIoError(Throwable cause) {
        // defaultString turns a null message into an empty string, so an exception without a
        // message is treated as non-matching instead of raising a NullPointerException.
        return cause instanceof IOException && retryableMessagePattern.test(StringUtils.defaultString(cause.getMessage()));
    }

    @SuppressWarnings("unused")
    private static boolean isSslHandshakeAbort(Throwable failure) {
        return failure instanceof SSLHandshakeException && abruptCloseMessagePattern.test(StringUtils.defaultString(failure.getMessage()));

    }

    @SuppressWarnings("unused")
    private static boolean isSslBufferUnderflow(Throwable failure) {
        // The outer type and the deepest cause are checked separately, so any amount of wrapping
        // between them is accepted.
        return failure instanceof SSLException && ExceptionUtils.getRootCause(failure) instanceof BufferUnderflowException;
    }
}
