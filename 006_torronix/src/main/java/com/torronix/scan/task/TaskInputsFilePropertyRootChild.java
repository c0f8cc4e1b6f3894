/*
 * Value type for a named child entry under a file property root, with an optional hash and an
 * optional Integer parent. Its equals and hashCode compare the byte hash by content and tolerate a
 * null hash or parent.
 */
package com.torronix.scan.task;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.Describe;

import java.util.Arrays;

public class TaskInputsFilePropertyRootChild {
    public final String name;
    @Describe("if the file is a directory")
    public final byte[] hash;
    @Describe("if the file is a direct child of the root")
    public final Integer parent;

    @JsonCreator
    public TaskInputsFilePropertyRootChild(String name, @Describe byte[] hash, @Describe Integer parent) {
        // Only the name is required; hash and parent are stored as given and may be null.
        this.name = Preconditions2.checkNotNull(name);
        this.hash = hash;
        this.parent = parent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TaskInputsFilePropertyRootChild that = (TaskInputsFilePropertyRootChild) o;

        // The name is checked first, since it is never null and can be compared directly.
        if (!name.equals(that.name)) return false;
        // Arrays.equals compares the bytes by content and treats two null hashes as equal.
        if (!Arrays.equals(hash, that.hash)) return false;
        // A null parent equals only another null parent, otherwise Integer.equals compares the
        // values.
        return parent != null ? parent.equals(that.parent) : that.parent == null;
    }

    @Override
    public int hashCode() {
        // Starts from the name hash and folds in the other fields with a factor of 31; a null hash
        // or null parent adds 0.
        int result = name.hashCode();
        result = 31 * result + Arrays.hashCode(hash);
        result = 31 * result + (parent != null ? parent.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "TaskInputsFilePropertyRootChild_1_0{" +
            "name='" + name + '\'' +
            ", hash=" + Arrays.toString(hash) +
            ", parent=" + parent +
            '}';
    }
}
