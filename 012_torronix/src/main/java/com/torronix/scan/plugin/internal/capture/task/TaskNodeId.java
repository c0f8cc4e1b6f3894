package com.torronix.scan.plugin.internal.capture.task;

/**
 * A node of the task graph that has an id in the scan.
 */
public interface TaskNodeId {
}
