/*
 * A scope made of a reference kind, a boxed Long reference id, and configuration and task strings.
 * The boxed id lets a scope have no reference id at all.
 */
package com.torronix.scan.eventmodel.sbt.task;

public final class SbtScope_1_0 {

    public final SbtReference_1_0 refType;
    public final Long refId;
    public final String configuration;
    public final String task;

    public SbtScope_1_0(SbtReference_1_0 refType, Long refId, String configuration, String task) {
        this.refType = refType;
        this.refId = refId;
        this.configuration = configuration;
        this.task = task;
    }
}
