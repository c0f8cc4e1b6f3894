package com.torronix.enterprise.testdistribution.launcher.protocol.message;

/**
 * A launcher message about one test: its start, its output or its end.
 */
public interface TestMessage extends LauncherMessage {

    TestId getTestId();

    /**
     * Renders a test message as the line shown to the user.
     */
    @FunctionalInterface
    interface Formatter {
        String format(TestMessage message);
    }
}
