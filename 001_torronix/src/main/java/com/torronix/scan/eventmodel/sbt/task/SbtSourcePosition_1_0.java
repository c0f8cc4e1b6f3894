/*
 * A position made of a file reference and a start line, compared by value. Equality defers to
 * SbtFileRef_1_0.equals, so two positions match only when root, path and start line all agree.
 */
package com.torronix.scan.eventmodel.sbt.task;

import com.torronix.scan.eventmodel.sbt.file.SbtFileRef_1_0;

import java.util.Objects;

public final class SbtSourcePosition_1_0 {

    public final SbtFileRef_1_0 file;
    public final int startLine;

    public SbtSourcePosition_1_0(SbtFileRef_1_0 file, int startLine) {
        this.file = file;
        this.startLine = startLine;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SbtSourcePosition_1_0)) {
            return false;
        }
        SbtSourcePosition_1_0 that = (SbtSourcePosition_1_0) o;
        return Objects.equals(file, that.file) && startLine == that.startLine;
    }

    @Override
    public int hashCode() {
        // Hashes the file ref through its own hashCode, which keeps the hash consistent with
        // equals.
        return Objects.hash(file, startLine);
    }
}
