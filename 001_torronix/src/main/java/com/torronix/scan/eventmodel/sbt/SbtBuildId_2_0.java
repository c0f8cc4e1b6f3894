/*
 * Immutable Reportable that pairs a numeric id with a root directory file reference, kept by
 * reference and not checked for null.
 */
package com.torronix.scan.eventmodel.sbt;

import com.torronix.scan.eventmodel.sbt.file.SbtFileRef_1_0;
import com.torronix.scan.model.Reportable;

public final class SbtBuildId_2_0 implements Reportable {

    public final long id;
    public final SbtFileRef_1_0 rootDir;

    public SbtBuildId_2_0(long id, SbtFileRef_1_0 rootDir) {
        this.id = id;
        this.rootDir = rootDir;
    }
}
