/*
 * Writes info and debug lines to one stream and warnings and errors to the other, with each stack
 * trace printed to the same stream as its message.
 */
package com.torronix.scan.plugin.internal.logging;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.PrintStream;

/**
 * A {@link ScanLogger} implementation that delegates to the provided {@link PrintStream}s.
 */
@SuppressFBWarnings("INFORMATION_EXPOSURE_THROUGH_AN_ERROR_MESSAGE")
public class PrintStreamLogger implements ScanLogger {

    private final PrintStream out;
    private final PrintStream err;

    public PrintStreamLogger(PrintStream out, PrintStream err) {
        this.out = out;
        this.err = err;
    }

    /**
     * The single-stream form sends every level, errors included, to the same stream.
     */
    public PrintStreamLogger(PrintStream printStream) {
        this(printStream, printStream);
    }

    public static ScanLogger create() {
        return new PrintStreamLogger(System.out, System.err);
    }

    @Override
    public void info(String msg, Throwable e) {
        out.println(msg);
        // The throwable must be non-null; a null one makes printStackTrace throw a
        // NullPointerException after the message has already been printed.
        e.printStackTrace(out);
    }

    @Override
    public void info(String msg) {
        out.println(msg);
    }

    @Override
    public void infoStyled(LogStyle style, String msg) {
        info(msg);
    }

    @Override
    public void debug(String msg) {
        // Debug output is never filtered here; it prints exactly like info.
        out.println(msg);
    }

    @Override
    public void debug(String msg, Throwable e) {
        out.println(msg);
        e.printStackTrace(out);
    }

    @Override
    public void warn(String msg) {
        // Warnings carry no separate marker, so on the error stream they cannot be told apart from
        // errors.
        error(msg);
    }

    @Override
    public void warn(String msg, Throwable e) {
        error(msg, e);
    }

    @Override
    public void error(String msg) {
        err.println(msg);
    }

    @Override
    public void error(String msg, Throwable e) {
        err.println(msg);
        e.printStackTrace(err);
    }

    @Override
    public boolean isEnabled() {
        // Always enabled, so ProblemReporter prints its full report through this logger.
        return true;
    }

}
