/*
 * A file reference made of a root kind and a path, compared by value. Equal refs therefore match
 * in hash-based collections and inside SbtSourcePosition_1_0's equality.
 */
package com.torronix.scan.eventmodel.sbt.file;

import java.util.Objects;

public final class SbtFileRef_1_0 {

    public final SbtFileRefRootType_1 root;
    public final String path;

    public SbtFileRef_1_0(SbtFileRefRootType_1 root, String path) {
        this.root = root;
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SbtFileRef_1_0)) {
            return false;
        }
        SbtFileRef_1_0 that = (SbtFileRef_1_0) o;
        // Objects.equals lets a null root or a null path match only another null. Enum roots
        // compare by identity.
        return Objects.equals(root, that.root) && Objects.equals(path, that.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(root, path);
    }
}
