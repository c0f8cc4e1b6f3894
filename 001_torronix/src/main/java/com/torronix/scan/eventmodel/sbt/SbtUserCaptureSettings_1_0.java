/*
 * Carries a single boolean, buildLogging, set by the constructor and exposed as a public final
 * field.
 */
package com.torronix.scan.eventmodel.sbt;

import com.torronix.scan.model.Reportable;

public final class SbtUserCaptureSettings_1_0 implements Reportable {

    public final boolean buildLogging;

    public SbtUserCaptureSettings_1_0(boolean buildLogging) {
        this.buildLogging = buildLogging;
    }
}
