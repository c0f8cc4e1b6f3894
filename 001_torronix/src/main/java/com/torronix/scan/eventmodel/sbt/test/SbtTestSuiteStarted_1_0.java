/*
 * Records a suite starting with a primitive id, name and framework strings, and two boxed Longs.
 * Unlike the id, taskId and forkOptionsId may be null.
 */
package com.torronix.scan.eventmodel.sbt.test;

import com.torronix.scan.model.Reportable;

public final class SbtTestSuiteStarted_1_0 implements Reportable {

    public final long id;
    public final Long taskId;
    public final String name;
    public final String framework;
    public final Long forkOptionsId;

    public SbtTestSuiteStarted_1_0(long id, Long taskId, String name, String framework, Long forkOptionsId) {
        this.id = id;
        this.taskId = taskId;
        this.name = name;
        this.framework = framework;
        this.forkOptionsId = forkOptionsId;
    }
}
