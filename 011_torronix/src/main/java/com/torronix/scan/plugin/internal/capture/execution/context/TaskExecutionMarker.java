package com.torronix.scan.plugin.internal.capture.execution.context;

/**
 * Attached to a task's execution operation: the operations found within it run as part of a task's
 * execution.
 */
public final class TaskExecutionMarker {
}
