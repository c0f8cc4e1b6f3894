package com.torronix.scan.eventmodel.test;

/**
 * Why a test ran on its executor.
 */
public enum TestExecutorAssignmentReason_1 {

    /**
     * The test ran where tests of its task run when nothing else decides.
     */
    DEFAULT
}
