/*
 * Collects timestamped log lines of one generation in memory and can mirror them to a verbose
 * stream. logContent returns the whole text as UTF-8 bytes, which SupportBundleZipStreamer stores
 * as the bundle's log entry.
 */
package com.torronix.develocity.kubernetes.client.supportbundle;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Optional;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * The generation log of a support bundle. Every line goes into the log; with a verbose stream, it
 * is also printed there.
 */
public final class SupportActionExecutionContext {
    private final Optional<PrintStream> verboseOutput;
    private final StringBuilder log = new StringBuilder();

    public SupportActionExecutionContext(Optional<PrintStream> verboseOutput) {
        this.verboseOutput = verboseOutput;
    }

    public void info(String message) {
        append("INFO", message);
    }

    public void debug(String message) {
        append("DEBUG", message);
    }

    /**
     * The full stack trace, causes included, becomes one ERROR entry spanning several lines.
     */
    public void recordFailure(Throwable failure) {
        append("ERROR", ExceptionUtils.getStackTrace(failure));
    }

    public synchronized byte[] logContent() {
        return log.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Each line reads "<instant> LEVEL message". Building, storing and printing it under one lock
     * keeps the verbose output in the same order as the log, even when several threads log.
     */
    private synchronized void append(String level, String message) {
        String line = Instant.now() + " " + level + " " + message + System.lineSeparator();
        log.append(line);
        verboseOutput.ifPresent(out -> out.print(line));
    }
}
