package com.torronix.scan.eventmodel.sbt.task;

/**
 * How a task ended.
 */
public enum SbtTaskOutcome_1 {
    SUCCEEDED,
    FAILED,
    CANCELLED
}
