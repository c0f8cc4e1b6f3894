/*
 * Immutable entry under a file-property root of a task input: a required name, an optional content
 * hash and an optional parent. Equality and hashing compare the hash array by its bytes, not by
 * reference, so two separately built entries with the same content are equal.
 */
package com.torronix.scan.eventmodel.task;

import com.torronix.scan.eventmodel.Nullable;
import com.torronix.scan.eventmodel.Preconditions;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Arrays;

public class TaskInputsFilePropertyRootChild_1_0 {
    public final String name;
    @Nullable(description = "if the file is a directory")
    public final byte[] hash;
    @Nullable(description = "if the file is a direct child of the root")
    public final Integer parent;

    @JsonCreator
    public TaskInputsFilePropertyRootChild_1_0(String name, @Nullable byte[] hash, @Nullable Integer parent) {
        // name is mandatory. hash and parent are stored as given, and null carries a meaning for
        // each.
        this.name = Preconditions.checkNotNull(name);
        this.hash = hash;
        this.parent = parent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TaskInputsFilePropertyRootChild_1_0 that = (TaskInputsFilePropertyRootChild_1_0) o;

        if (!name.equals(that.name)) {
            return false;
        }
        // Arrays.equals compares byte by byte and treats two null arrays as equal, so two
        // directory entries without a hash can match.
        if (!Arrays.equals(hash, that.hash)) {
            return false;
        }
        return parent != null ? parent.equals(that.parent) : that.parent == null;
    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        // Arrays.hashCode gives 0 for null and a content-based value otherwise, which matches the
        // Arrays.equals check.
        result = 31 * result + Arrays.hashCode(hash);
        result = 31 * result + (parent != null ? parent.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the hash bytes instead of the array's identity.
        return "TaskInputsFilePropertyRootChild_1_0{" +
            "name='" + name + '\'' +
            ", hash=" + Arrays.toString(hash) +
            ", parent=" + parent +
            '}';
    }
}
