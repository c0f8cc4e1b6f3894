/*
 * Captures a Throwable as plain strings plus a nested chain of causes, so it can travel through
 * the codec without the exception class itself. from walks the throwable and its causes
 * recursively. convert rebuilds the chain on the receiving side through a caller-supplied
 * FailureFactory. The codec writes class name, message, stack trace and cause in that order, and
 * reads them back in the same order.
 */
package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import com.torronix.enterprise.testdistribution.common.protocol.Codec;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * A failure sent between JVMs: its class name, message, printed stack trace and cause, turned
 * back into a throwable by a factory on the receiving side.
 */
public final class SerializedFailure {

    /**
     * The cause is written last as another SerializedFailure. Nested failures therefore repeat
     * this same layout, one level for each cause.
     */
    public static final Codec<SerializedFailure> INSTANCE = Codec.of(SerializedFailure.class, (codecs, output, failure) -> {
        codecs.writeObject(output, failure.className);
        codecs.writeObject(output, failure.message);
        codecs.writeObject(output, failure.stackTrace);
        codecs.writeObject(output, failure.cause);
    }, (codecs, input) -> new SerializedFailure((String) codecs.readObject(input), (String) codecs.readObject(input), (String) codecs.readObject(input), (SerializedFailure) codecs.readObject(input)));

    private final String className;
    private final String message;
    private final String stackTrace;
    private final SerializedFailure cause;

    private SerializedFailure(String className, String message, String stackTrace, SerializedFailure cause) {
        this.className = className;
        this.message = message;
        this.stackTrace = stackTrace;
        this.cause = cause;
    }

    /**
     * The printed stack trace already contains the cause lines. The cause is still captured
     * separately so that convert can rebuild it as a real throwable.
     */
    public static SerializedFailure from(Throwable throwable) {
        StringWriter stackTrace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stackTrace));
        Throwable cause = throwable.getCause();
        // A throwable that names itself as its cause gets a null cause, which ends the recursion.
        // For example, an IOException wrapping a NullPointerException yields two levels, and the
        // inner level has cause null.
        return new SerializedFailure(throwable.getClass().getName(), throwable.getMessage(), stackTrace.toString(), cause == null || cause == throwable ? null : from(cause));
    }

    /**
     * Converts the cause first, so the factory always receives an already built cause throwable,
     * or null at the bottom of the chain.
     */
    public Throwable convert(FailureFactory factory) {
        return factory.create(className, message, stackTrace, cause == null ? null : cause.convert(factory));
    }

    public String getClassName() {
        return className;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Gives "java.io.IOException: disk full", or just "java.io.IOException" when the message
        // is null.
        return message == null ? className : className + ": " + message;
    }

    /**
     * Makes the receiving side's throwable for a failure.
     */
    @FunctionalInterface
    public interface FailureFactory {
        Throwable create(String className, String message, String stackTrace, Throwable cause);
    }
}
