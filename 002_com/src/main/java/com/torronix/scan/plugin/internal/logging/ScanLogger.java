/*
 * Defines message methods per level, each with a variant that takes a throwable, plus a styled
 * info variant and an enabled flag that reporters check before producing output.
 */
package com.torronix.scan.plugin.internal.logging;

/**
 * Logging abstraction used by the plugin.
 */
public interface ScanLogger {

    void info(String msg);

    void info(String msg, Throwable throwable);

    void infoStyled(LogStyle style, String msg);

    void warn(String msg);

    void warn(String msg, Throwable throwable);

    void error(String msg);

    void error(String msg, Throwable throwable);

    void debug(String msg);

    void debug(String msg, Throwable throwable);

    boolean isEnabled();

    /**
     * StyledTextLogger needs a style mapping for each of these constants.
     */
    enum LogStyle {
        Normal, Header, UserInput, Identifier, Description,
        ProgressStatus,
        Success, SuccessHeader,
        Failure, FailureHeader,
        Info, Error
    }

}
