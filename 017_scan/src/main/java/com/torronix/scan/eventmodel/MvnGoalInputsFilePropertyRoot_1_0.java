/*
 * Immutable record of one file root among a goal's file inputs, compared by value: an id, a
 * required file reference, an optional hash and optional children. equals and hashCode both cover
 * all four fields and compare the hash by its byte content.
 */
package com.torronix.scan.eventmodel;

import com.torronix.maven.extension.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.fileref.MvnFileRef_1_0;
import com.torronix.scan.eventmodel.goal.MvnGoalInputsFilePropertyRootChild_1_0;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

@MavenVersion
@MavenExtensionVersion
public class MvnGoalInputsFilePropertyRoot_1_0 implements EventData {
    public final long id;
    public final MvnFileRef_1_0 file;
    /**
     * Compared, hashed and printed by content through Arrays, not by array identity.
     */
    @Nullable
    public final byte[] rootHash;
    @Nullable
    public final List<? extends MvnGoalInputsFilePropertyRootChild_1_0> children;

    @JsonCreator
    public MvnGoalInputsFilePropertyRoot_1_0(long id, MvnFileRef_1_0 file, @Nullable byte[] rootHash, @Nullable List<? extends MvnGoalInputsFilePropertyRootChild_1_0> children) {
        this.id = id;
        // The file reference is the only argument checked for null. equals and hashCode call
        // methods on it without a null guard.
        this.file = Preconditions.checkNotNull(file);
        this.rootHash = rootHash;
        this.children = children;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MvnGoalInputsFilePropertyRoot_1_0 that = (MvnGoalInputsFilePropertyRoot_1_0) o;

        if (id != that.id) {
            return false;
        }
        if (!file.equals(that.file)) {
            return false;
        }
        if (!Arrays.equals(rootHash, that.rootHash)) {
            return false;
        }
        return Objects.equals(children, that.children);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int. For id 0x100000002, id >>> 32 is 1, the XOR gives
        // 0x100000003, and the cast keeps 3.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + file.hashCode();
        result = 31 * result + Arrays.hashCode(rootHash);
        result = 31 * result + (children != null ? children.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "MvnGoalInputsFilePropertyRoot_1_0{" +
            "id=" + id +
            ", file=" + file +
            ", rootHash=" + Arrays.toString(rootHash) +
            ", children=" + children +
            '}';
    }
}
