/*
 * Adapts a Gradle logger to both plugin logging interfaces. info, infoStyled and both plain log
 * forms funnel into info, which quiet suppresses and which writes at Gradle's lifecycle level. log
 * with the Failure category, warn, error and debug reach Gradle without the quiet check.
 */
package com.torronix.scan.plugin.internal.logging;

import org.gradle.api.logging.Logger;

/**
 * Writes the plugin's messages to a Gradle logger. Quiet drops everything below warnings.
 */
public final class LoggerAdapter implements ScanLogger, BuildScanLogger {

    private final Logger logger;
    private final boolean quiet;

    public LoggerAdapter(Logger logger, boolean quiet) {
        this.logger = logger;
        this.quiet = quiet;
    }

    @Override
    public void info(String msg) {
        if (!quiet) {
            // Lifecycle rather than info level, so the text shows in a default Gradle run, which
            // hides info output.
            logger.lifecycle(msg);
        }
    }

    @Override
    public void info(String msg, Throwable throwable) {
        if (!quiet) {
            logger.lifecycle(msg, throwable);
        }
    }

    @Override
    public void infoStyled(LogStyle style, String msg) {
        info(msg);
    }

    @Override
    public void log(String msg) {
        info(msg);
    }

    @Override
    public void log(Style style, String msg) {
        info(msg);
    }

    /**
     * A failure is told as a warning.
     */
    @Override
    public void log(LogCategory category, String msg) {
        // warn is overridden below to call Gradle directly. Without that override, BuildLogger's
        // default warn would call log(Failure) and loop back here.
        if (category == LogCategory.Failure) {
            warn(msg);
        } else {
            info(msg);
        }
    }

    @Override
    public void warn(String msg) {
        logger.warn(msg);
    }

    @Override
    public void warn(String msg, Throwable throwable) {
        logger.warn(msg, throwable);
    }

    @Override
    public void error(String msg) {
        logger.error(msg);
    }

    @Override
    public void error(String msg, Throwable throwable) {
        logger.error(msg, throwable);
    }

    @Override
    public void debug(String msg) {
        logger.debug(msg);
    }

    @Override
    public void debug(String msg, Throwable throwable) {
        logger.debug(msg, throwable);
    }

    @Override
    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    @Override
    public boolean isEnabled() {
        return !quiet;
    }
}
