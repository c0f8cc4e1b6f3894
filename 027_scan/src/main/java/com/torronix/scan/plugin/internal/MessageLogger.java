/*
 * Logging abstraction with four message levels, plus an error variant that carries an exception.
 */
package com.torronix.scan.plugin.internal;

public interface MessageLogger {

    void quiet(String message);

    void lifecycle(String message);

    void warn(String message);

    void error(String message);

    void errorWithCause(String message, Exception failure);
}
