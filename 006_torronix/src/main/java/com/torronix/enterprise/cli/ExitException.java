/*
 * Carries an exit code and an optional message. BaseCommand.run catches it, prints a non-null
 * message as an error and returns the code. The factories use code 1 for error and failure and 2
 * for usageError. withExitCode sets no message, so nothing is printed.
 */
package com.torronix.enterprise.cli;

import com.torronix.nullability.Nullable;

/**
 * Thrown when the CLI tool should exit with a non-zero exit code.
 */
public final class ExitException extends RuntimeException {

    public final int exitCode;

    public ExitException(int exitCode, @Nullable String message) {
        super(message);
        this.exitCode = exitCode;
    }

    public static ExitException error(String message) {
        return create(1, message);
    }

    public static ExitException error(int exitCode, String message) {
        return create(exitCode, message);
    }

    public static ExitException error(int exitCode) {
        return withExitCode(exitCode);
    }

    public static ExitException create(String message) {
        return error(message);
    }

    public static ExitException create() {
        return failure();
    }

    public static ExitException create(int exitCode, String message) {
        return new ExitException(exitCode, message);
    }

    public static ExitException failure() {
        return withExitCode(1);
    }

    public static ExitException withExitCode(int exitCode) {
        return new ExitException(exitCode, null);
    }

    public static ExitException usageError(String message) {
        return create(2, message);
    }

    /**
     * Skipping stack capture keeps throwing cheap, since run prints only the message and never the
     * trace.
     */
    @Override
    public synchronized Throwable fillInStackTrace() {
        // do not fill in the stacktrace
        return this;
    }
}
