package com.torronix.scan.plugin.internal.logging;

/**
 * Represents Gradle's logging output.
 */
public interface LogOutput {

    /**
     * Writes a message to Gradle's output.
     */
    void log(String message);

    /**
     * Writes a message to Gradle's output, with styling.
     */
    void logStyled(MessageType type, String message);

}
