package com.torronix.scan.plugin.internal.logging;

/**
 * Represents a message type in the {@code StyledTextOutput$Style} Gradle class.
 */
public enum MessageType {
    /**
     * Constants are matched by name against StyledTextOutput$Style, so renaming one breaks styled
     * logging.
     */
    UserInput,
    Identifier,
    Failure
}
