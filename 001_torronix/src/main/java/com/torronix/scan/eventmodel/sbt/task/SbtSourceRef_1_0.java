/*
 * Pairs a list of source positions with a separate allPositionsKnown flag. The constructor does
 * not tie the flag to the list's contents.
 */
package com.torronix.scan.eventmodel.sbt.task;

import java.util.List;

public final class SbtSourceRef_1_0 {

    public final List<SbtSourcePosition_1_0> positions;
    public final boolean allPositionsKnown;

    public SbtSourceRef_1_0(List<SbtSourcePosition_1_0> positions, boolean allPositionsKnown) {
        this.positions = positions;
        this.allPositionsKnown = allPositionsKnown;
    }
}
