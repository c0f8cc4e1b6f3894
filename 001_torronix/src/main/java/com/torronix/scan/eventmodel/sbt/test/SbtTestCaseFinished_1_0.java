/*
 * Records a finished test case by its id, its suite id, its name, a status and a long duration.
 * The status is a plain String, so any value passes the constructor.
 */
package com.torronix.scan.eventmodel.sbt.test;

import com.torronix.scan.model.Reportable;

public final class SbtTestCaseFinished_1_0 implements Reportable {

    public final long id;
    public final long suiteId;
    public final String name;
    public final String status;
    public final long duration;

    public SbtTestCaseFinished_1_0(long id, long suiteId, String name, String status, long duration) {
        this.id = id;
        this.suiteId = suiteId;
        this.name = name;
        this.status = status;
        this.duration = duration;
    }
}
