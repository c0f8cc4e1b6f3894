/*
 * Differs from the 1_0 form in one field: the build is named by a long buildId, not a URI string.
 * All fields stay final.
 */
package com.torronix.scan.eventmodel.sbt;

import com.torronix.scan.model.Reportable;

public final class SbtProjectId_2_0 implements Reportable {

    public final long id;
    public final long buildId;
    public final String name;

    public SbtProjectId_2_0(long id, long buildId, String name) {
        this.id = id;
        this.buildId = buildId;
        this.name = name;
    }
}
