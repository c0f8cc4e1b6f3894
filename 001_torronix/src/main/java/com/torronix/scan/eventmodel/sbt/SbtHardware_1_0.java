/*
 * Immutable Reportable holder for numProcessors, an int stored as given with no lower bound.
 */
package com.torronix.scan.eventmodel.sbt;

import com.torronix.scan.model.Reportable;

public final class SbtHardware_1_0 implements Reportable {

    public final int numProcessors;

    public SbtHardware_1_0(int numProcessors) {
        this.numProcessors = numProcessors;
    }
}
