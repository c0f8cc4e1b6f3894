/*
 * Immutable Reportable holder for a single long, maxMemory, stored as given with no range check.
 */
package com.torronix.scan.eventmodel.sbt;

import com.torronix.scan.model.Reportable;

public final class SbtBasicMemoryStats_1_0 implements Reportable {

    public final long maxMemory;

    public SbtBasicMemoryStats_1_0(long maxMemory) {
        this.maxMemory = maxMemory;
    }
}
