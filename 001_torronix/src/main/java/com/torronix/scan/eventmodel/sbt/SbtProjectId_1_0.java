/*
 * Pairs a numeric project id with a build URI string and a name, all public final fields set only
 * by the constructor.
 */
package com.torronix.scan.eventmodel.sbt;

import com.torronix.scan.model.Reportable;

public final class SbtProjectId_1_0 implements Reportable {

    public final long id;
    public final String buildUri;
    public final String name;

    public SbtProjectId_1_0(long id, String buildUri, String name) {
        this.id = id;
        this.buildUri = buildUri;
        this.name = name;
    }
}
