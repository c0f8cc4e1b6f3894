package com.torronix.scan.plugin.internal.operations;

import org.gradle.internal.operations.notify.BuildOperationNotificationListener;

/**
 * The listener the plugin gives Gradle for the build's operations.
 */
public interface OperationListener extends BuildOperationNotificationListener {
}
