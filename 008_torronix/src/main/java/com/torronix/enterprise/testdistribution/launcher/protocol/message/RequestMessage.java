package com.torronix.enterprise.testdistribution.launcher.protocol.message;

/**
 * A launcher message asking the client for something while a partition runs.
 */
public interface RequestMessage extends LauncherMessage {
}
