/*
 * Discards every message, and because isEnabled returns false, callers that check it, such as
 * ProblemReporter, skip building their output entirely.
 */
package com.torronix.scan.plugin.internal.logging;

public final class NoOpLogger implements ScanLogger {

    @Override
    public void info(String msg) {}

    @Override
    public void info(String msg, Throwable e) {}

    @Override
    public void infoStyled(LogStyle style, String msg) {}

    @Override
    public void warn(String msg) {}

    @Override
    public void warn(String msg, Throwable e) {}

    @Override
    public void error(String msg) {}

    @Override
    public void error(String msg, Throwable e) {}

    @Override
    public void debug(String msg) {}

    @Override
    public void debug(String msg, Throwable e) {}

    @Override
    public boolean isEnabled() {
        return false;
    }

}
