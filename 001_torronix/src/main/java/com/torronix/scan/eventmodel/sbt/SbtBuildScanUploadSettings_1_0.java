/*
 * Immutable Reportable holder for the backgroundUpload boolean, which the serializer carries as
 * bit 0 of a flags byte.
 */
package com.torronix.scan.eventmodel.sbt;

import com.torronix.scan.model.Reportable;

public final class SbtBuildScanUploadSettings_1_0 implements Reportable {

    public final boolean backgroundUpload;

    public SbtBuildScanUploadSettings_1_0(boolean backgroundUpload) {
        this.backgroundUpload = backgroundUpload;
    }
}
