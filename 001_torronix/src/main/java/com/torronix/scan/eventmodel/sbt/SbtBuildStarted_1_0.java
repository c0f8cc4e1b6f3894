/*
 * Immutable Reportable holder for one sbtVersion string, stored as given and possibly null.
 */
package com.torronix.scan.eventmodel.sbt;

import com.torronix.scan.model.Reportable;

public final class SbtBuildStarted_1_0 implements Reportable {

    public final String sbtVersion;

    public SbtBuildStarted_1_0(String sbtVersion) {
        this.sbtVersion = sbtVersion;
    }
}
