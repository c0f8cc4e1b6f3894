/*
 * Binds a long task id to a name, both set once by the constructor.
 */
package com.torronix.scan.eventmodel.sbt.task;

import com.torronix.scan.model.Reportable;

public final class SbtTaskId_1_0 implements Reportable {

    public final long id;
    public final String name;

    public SbtTaskId_1_0(long id, String name) {
        this.id = id;
        this.name = name;
    }
}
