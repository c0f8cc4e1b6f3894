/*
 * Extends the 1_0 pairing of id and name with an SbtTaskDetails_1_0 object, held by reference and
 * possibly null.
 */
package com.torronix.scan.eventmodel.sbt.task;

import com.torronix.scan.model.Reportable;

public final class SbtTaskId_2_0 implements Reportable {

    public final long id;
    public final String name;
    public final SbtTaskDetails_1_0 details;

    public SbtTaskId_2_0(long id, String name, SbtTaskDetails_1_0 details) {
        this.id = id;
        this.name = name;
        this.details = details;
    }
}
