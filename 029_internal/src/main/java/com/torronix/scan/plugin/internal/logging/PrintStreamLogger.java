/*
 * Implements BuildScanLogger over two PrintStreams. Lifecycle, log and debug messages go to out,
 * warn and error go to err, and each stack trace goes to the same stream as its message.
 * standard() binds the logger to System.out and System.err, and error output is always reported as
 * enabled.
 */
package com.torronix.scan.plugin.internal.logging;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.PrintStream;

@SuppressFBWarnings("INFORMATION_EXPOSURE_THROUGH_AN_ERROR_MESSAGE")
public class PrintStreamLogger implements BuildScanLogger {

  private final PrintStream out;
  private final PrintStream err;

  public PrintStreamLogger(PrintStream out, PrintStream err) {
    this.out = out;
    this.err = err;
  }

  public PrintStreamLogger(PrintStream printStream) {
    // With one stream, errors and warnings are mixed into the same output as lifecycle messages.
    this(printStream, printStream);
  }

  public static BuildScanLogger standard() {
    return new PrintStreamLogger(System.out, System.err);
  }

  @Override
  public void lifecycle(String msg, Throwable e) {
    out.println(msg);
    e.printStackTrace(out);
  }

  @Override
  public void lifecycle(String msg) {
    out.println(msg);
  }

  @Override
  public void log(LogStyle identifier, String msg) {
    // The style is ignored, because plain streams carry no formatting.
    lifecycle(msg);
  }

  @Override
  public void debug(String msg) {
    out.println(msg);
  }

  @Override
  public void debug(String msg, Throwable e) {
    out.println(msg);
    e.printStackTrace(out);
  }

  @Override
  public void warn(String msg) {
    // Warnings are printed exactly like errors, on the error stream.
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
  public boolean isErrorEnabled() {
    return true;
  }
}
