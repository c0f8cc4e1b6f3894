/*
 * Records a test case starting by its id, the long id of its suite, and its name.
 */
package com.torronix.scan.eventmodel.sbt.test;

import com.torronix.scan.model.Reportable;

public final class SbtTestCaseStarted_1_0 implements Reportable {

    public final long id;
    public final long suiteId;
    public final String name;

    public SbtTestCaseStarted_1_0(long id, long suiteId, String name) {
        this.id = id;
        this.suiteId = suiteId;
        this.name = name;
    }
}
