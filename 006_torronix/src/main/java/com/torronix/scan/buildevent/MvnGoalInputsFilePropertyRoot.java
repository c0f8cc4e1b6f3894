/*
 * Event that describes one root of a file input property: an id, a required CacheDirectory, an
 * optional root hash and an optional list of children. Unlike most of these events it defines
 * equals and hashCode, both comparing the byte array by content and allowing a null rootHash or
 * children.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.Describe;
import com.torronix.scan.model.Inspected;
import com.torronix.scan.model.Reportable;
import com.torronix.scan.model.events.filesystem.CacheDirectory;
import com.torronix.scan.model.maven.goal.MvnGoalInputsFilePropertyRootChild;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

@MavenEventData(since = "3.3.1")
@MavenExtensionEventData(since = "1.1")
public class MvnGoalInputsFilePropertyRoot implements Reportable {
    public final long id;
    public final CacheDirectory file;

    @Describe("if the root is a directory")
    public final byte[] rootHash;

    @Describe("when the root is a file or an empty directory")
    public final List<? extends MvnGoalInputsFilePropertyRootChild> children;

    @JsonCreator
    public MvnGoalInputsFilePropertyRoot(@Inspected long id, CacheDirectory file, @Describe byte[] rootHash, @Describe List<? extends MvnGoalInputsFilePropertyRootChild> children) {
        this.id = id;
        this.file = Preconditions2.checkNotNull(file);
        // rootHash is stored without a check, so it may be null.
        this.rootHash = rootHash;
        // Children get no null check of their own before the wrap.
        this.children = Preconditions2.unmodifiableList(children);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MvnGoalInputsFilePropertyRoot that = (MvnGoalInputsFilePropertyRoot) o;

        // Fields are compared from cheapest to costliest: the long id first, then file, then the
        // hash bytes, then the children.
        if (id != that.id) return false;
        if (!file.equals(that.file)) return false;
        // Arrays.equals compares contents, so two roots with equal hash bytes match even though
        // the arrays are different objects, and two null hashes also match.
        if (!Arrays.equals(rootHash, that.rootHash)) return false;
        return Objects.equals(children, that.children);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits; for example, id 4294967296 gives 1 XOR 4294967296,
        // which casts to 1.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + file.hashCode();
        // Arrays.hashCode hashes the bytes by content and returns 0 for null, which keeps hashCode
        // consistent with the Arrays.equals check above.
        result = 31 * result + Arrays.hashCode(rootHash);
        // A null children list adds 0, to match the null-tolerant Objects.equals check in equals.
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
