/*
 * Describes one root of a file input property: a file reference, an optional hash and an optional
 * list of child entries. Unlike the other events here, it defines equals and hashCode over all
 * four fields and compares the hash bytes by content. Two roots holding the same data therefore
 * compare equal and hash alike, which lets them serve as keys in hash-based collections.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.fileref.FileRef_1_0;
import com.torronix.scan.eventmodel.task.TaskInputsFilePropertyRootChild_1_0;

import java.util.Arrays;
import java.util.List;

import static com.torronix.scan.eventmodel.Preconditions.checkNonNullValues;
import static com.torronix.scan.eventmodel.Preconditions.checkNotNull;

@GradleVersion(since = "4.0")
@PluginVersion(since = "2.1")
public class TaskInputsFilePropertyRoot_1_0 implements EventData {

    public final long id;

    public final FileRef_1_0 file;

    @Nullable("if the root is a directory")
    public final byte[] rootHash;

    @Nullable("when the root is a file or an empty directory")
    public final List<? extends TaskInputsFilePropertyRootChild_1_0> children;

    @JsonCreator
    public TaskInputsFilePropertyRoot_1_0(@HashId long id, FileRef_1_0 file, @Nullable byte[] rootHash, @Nullable List<? extends TaskInputsFilePropertyRootChild_1_0> children) {
        this.id = id;
        this.file = checkNotNull(file);
        this.rootHash = rootHash;
        // Children are nullable, so the list goes straight to checkNonNullValues without a
        // checkNotNull.
        this.children = checkNonNullValues(children);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TaskInputsFilePropertyRoot_1_0 that = (TaskInputsFilePropertyRoot_1_0) o;

        if (id != that.id) {
            return false;
        }
        if (!file.equals(that.file)) {
            return false;
        }
        // Arrays.equals compares the hash bytes by content and treats two null arrays as equal.
        // Plain equals on arrays would compare identity.
        if (!Arrays.equals(rootHash, that.rootHash)) {
            return false;
        }
        // Children may be null, so equality holds when both lists are null or when both are equal
        // element by element.
        return children != null ? children.equals(that.children) : that.children == null;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the same way Long.hashCode does. For id 0x100000002, the
        // high word 1 XOR the low word 2 gives 3. The file, the hash bytes and the children are
        // then mixed in with the usual multiply-by-31 step, and null children count as 0.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + file.hashCode();
        result = 31 * result + Arrays.hashCode(rootHash);
        result = 31 * result + (children != null ? children.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "TaskInputsFilePropertyRoot_1_0{" +
            "id=" + id +
            ", file=" + file +
            ", rootHash=" + Arrays.toString(rootHash) +
            ", children=" + children +
            '}';
    }

}
