package com.torronix.enterprise.testdistribution.launcher.protocol.message;

/**
 * The output streams of a test JVM.
 */
public final class JvmOutputChannel {

    public enum Channel {
        STD_OUT,
        STD_ERR
    }

    private JvmOutputChannel() {
    }
}
