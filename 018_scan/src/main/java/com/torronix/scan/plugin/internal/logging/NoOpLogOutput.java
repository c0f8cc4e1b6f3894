package com.torronix.scan.plugin.internal.logging;

/**
 * A {@link LogOutput} that does nothing.
 */
public final class NoOpLogOutput implements LogOutput {

    /**
     * Both methods discard the message, for use wherever a LogOutput is required but nothing
     * should print.
     */
    @Override
    public final void log(String message) {
    }

    @Override
    public final void logStyled(MessageType type, String message) {
    }

}
