/*
 * Sends info, styled and error text to a styled console output at the quiet log level, while debug
 * messages go through the ordinary Gradle logger and so follow its level. The enabled flag comes
 * from the caller rather than from the output.
 */
package com.torronix.scan.plugin.internal.logging;

import java.util.EnumMap;
import java.util.Map;

import org.codehaus.groovy.runtime.StackTraceUtils;
import org.gradle.api.logging.LogLevel;
import org.gradle.api.logging.Logger;
import org.gradle.internal.logging.text.StyledTextOutput;
import org.gradle.internal.logging.text.StyledTextOutput.Style;
import org.gradle.internal.logging.text.StyledTextOutputFactory;

/**
 * A {@link ScanLogger} that logs a pre-formatted String to a {@link StyledTextOutput}.
 */
public final class StyledTextLogger implements ScanLogger {

    private final Logger logger;
    private final StyledTextOutput output;
    /**
     * Only returned by isEnabled; it does not gate any of this logger's own methods.
     */
    private final boolean errorEnabled;
    private final Map<LogStyle, Style> styles;

    public StyledTextLogger(Logger logger, Class<?> clazz, StyledTextOutputFactory styledTextOutputFactory, boolean errorEnabled) {
        // Created at LogLevel.QUIET, so info, styled and error lines are all written at that level
        // whichever method emits them.
        output = styledTextOutputFactory.create(clazz, LogLevel.QUIET);
        this.logger = logger;
        this.errorEnabled = errorEnabled;
        // Each LogStyle constant is mapped to the output style of the same name; a constant added
        // without a matching put here would make infoStyled pass null to withStyle.
        styles = new EnumMap<>(LogStyle.class);
        styles.put(LogStyle.Normal, Style.Normal);
        styles.put(LogStyle.Header, Style.Header);
        styles.put(LogStyle.UserInput, Style.UserInput);
        styles.put(LogStyle.Identifier, Style.Identifier);
        styles.put(LogStyle.Description, Style.Description);
        styles.put(LogStyle.ProgressStatus, Style.ProgressStatus);
        styles.put(LogStyle.Success, Style.Success);
        styles.put(LogStyle.SuccessHeader, Style.SuccessHeader);
        styles.put(LogStyle.Failure, Style.Failure);
        styles.put(LogStyle.FailureHeader, Style.FailureHeader);
        styles.put(LogStyle.Info, Style.Info);
        styles.put(LogStyle.Error, Style.Error);
    }

    @Override
    public void info(String msg) {
        output.println(msg);
    }

    @Override
    public void info(String msg, Throwable e) {
        // deepSanitize strips Groovy runtime frames from the throwable and its causes before the
        // trace is printed under the message.
        output.println(msg).exception(StackTraceUtils.deepSanitize(e));
    }

    @Override
    public void infoStyled(LogStyle style, String msg) {
        output.withStyle(styles.get(style)).println(msg);
    }

    @Override
    public void warn(String msg) {
        error(msg);
    }

    @Override
    public void warn(String msg, Throwable e) {
        // Warnings and errors with a throwable are not supported by this logger and always throw;
        // callers must use the message-only forms.
        throw new UnsupportedOperationException();
    }

    @Override
    public void error(String msg) {
        output.withStyle(Style.Failure).println(msg);
    }

    @Override
    public void error(String msg, Throwable e) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void debug(String msg) {
        logger.debug(msg);
    }

    @Override
    public void debug(String msg, Throwable e) {
        logger.debug(msg, e);
    }

    @Override
    public boolean isEnabled() {
        return errorEnabled;
    }

}
