/*
 * Links a test case id to an exception id. Both are primitive longs, so both are always set.
 */
package com.torronix.scan.eventmodel.sbt.test;

import com.torronix.scan.model.Reportable;

public final class SbtTestCaseFailure_1_0 implements Reportable {

    public final long id;
    public final long exceptionId;

    public SbtTestCaseFailure_1_0(long id, long exceptionId) {
        this.id = id;
        this.exceptionId = exceptionId;
    }
}
