/*
 * Implements BuildScanLogger over Gradle's styled text output, which it obtains from the Gradle
 * instance's services. Plugin LogStyle values are mapped to Gradle Style values of the same name.
 * Warnings and errors both print in Failure style. Throwables are passed through Groovy's
 * deepSanitize before they are printed. Debug output is not supported, and isErrorEnabled only
 * echoes the flag given to the constructor.
 */
package com.torronix.scan.plugin.internal.logging;

import com.torronix.scan.plugin.BuildScanPlugin;
import com.torronix.scan.plugin.internal.GradleServices;

import java.util.EnumMap;
import java.util.Map;

import javax.annotation.Nullable;

import org.codehaus.groovy.runtime.StackTraceUtils;
import org.gradle.api.invocation.Gradle;
import org.gradle.api.logging.LogLevel;
import org.gradle.internal.logging.text.StyledTextOutput;
import org.gradle.internal.logging.text.StyledTextOutput.Style;
import org.gradle.internal.logging.text.StyledTextOutputFactory;

public final class StyledTextLogger implements BuildScanLogger {
  private final StyledTextOutput output;
  private final boolean errorEnabled;
  private final Map<LogStyle, Style> styles;

  public StyledTextLogger(Gradle gradle, boolean errorEnabled) {
    StyledTextOutputFactory styledTextOutputFactory = GradleServices.getService(gradle, StyledTextOutputFactory.class);
    // The output is created with BuildScanPlugin as its category and at QUIET log level.
    this.output = styledTextOutputFactory.create(BuildScanPlugin.class, LogLevel.QUIET);

    this.errorEnabled = errorEnabled;
    // This table is used only by log(LogStyle, String); a LogStyle without an entry here would map
    // to null.
    this.styles = new EnumMap<LogStyle, Style>(LogStyle.class);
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
  public void lifecycle(String msg) {
    output.println(msg);
  }

  @Override
  public void lifecycle(String msg, Throwable e) {
    // Prints in the default style, unlike log, warn and error, which go through the private log
    // method with a style.
    output.println(msg).exception(StackTraceUtils.deepSanitize(e));
  }

  @Override
  public void log(LogStyle style, String msg) {
    log(styles.get(style), msg, null);
  }

  @Override
  public void warn(String msg) {
    log(Style.Failure, msg, null);
  }

  @Override
  public void warn(String msg, Throwable e) {
    log(Style.Failure, msg, e);
  }

  @Override
  public void error(String msg) {
    log(Style.Failure, msg, null);
  }

  @Override
  public void error(String msg, Throwable e) {
    log(Style.Failure, msg, e);
  }

  @Override
  public void debug(String msg) {
    // Any debug call fails, so callers that may log debug output must use a different logger.
    throw new UnsupportedOperationException();
  }

  @Override
  public void debug(String msg, Throwable e) {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean isErrorEnabled() {
    // The flag does not gate this class's own output; only callers that check it, such as
    // ErrorReporter, stay silent.
    return errorEnabled;
  }

  private void log(Style style, String msg, @Nullable Throwable e) {
    // The style applies to this message line, and the sanitized trace is chained onto the same
    // output afterwards.
    StyledTextOutput styledTextOutput = output.withStyle(style).println(msg);
    if (e != null) {
      e = StackTraceUtils.deepSanitize(e);
      styledTextOutput.exception(e);
    }
  }

}
