/*
 * Immutable Reportable that pairs a numeric id with a buildUri string, which is stored without any
 * check.
 */
package com.torronix.scan.eventmodel.sbt;

import com.torronix.scan.model.Reportable;

public final class SbtBuildId_1_0 implements Reportable {

    public final long id;
    public final String buildUri;

    public SbtBuildId_1_0(long id, String buildUri) {
        this.id = id;
        this.buildUri = buildUri;
    }
}
