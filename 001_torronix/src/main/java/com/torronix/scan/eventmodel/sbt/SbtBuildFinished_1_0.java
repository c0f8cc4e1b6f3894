/*
 * Immutable Reportable holder for one boolean, failed, set once in the constructor.
 */
package com.torronix.scan.eventmodel.sbt;

import com.torronix.scan.model.Reportable;

public final class SbtBuildFinished_1_0 implements Reportable {

    public final boolean failed;

    public SbtBuildFinished_1_0(boolean failed) {
        this.failed = failed;
    }
}
