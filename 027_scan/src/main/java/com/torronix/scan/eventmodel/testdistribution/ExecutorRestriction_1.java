package com.torronix.scan.eventmodel.testdistribution;

/**
 * The kinds of executor a test was allowed to run on.
 */
public enum ExecutorRestriction_1 {
    NONE,
    LOCAL_ONLY,
    REMOTE_ONLY
}
