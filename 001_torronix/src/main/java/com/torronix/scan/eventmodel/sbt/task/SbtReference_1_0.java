package com.torronix.scan.eventmodel.sbt.task;

/**
 * The kind of reference a scope's project axis selects.
 */
public enum SbtReference_1_0 {
    BUILD,
    PROJECT
}
