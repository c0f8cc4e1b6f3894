/*
 * Records hashes of the class loaders behind a task and behind each of its actions, plus the class
 * names of the actions. The overall hash may be null. The @NullableValues mark lets entries of the
 * action hash list be null, while the class name list is checked for null entries.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Arrays;
import java.util.List;

import static com.torronix.scan.eventmodel.Preconditions.checkNonNullValues;
import static com.torronix.scan.eventmodel.Preconditions.checkNotNull;

@GradleVersion(since = "4.0")
@PluginVersion(since = "2.1")
public class TaskInputsImplementation_1_0 implements EventData {

    public final long id;

    /**
     * This might be absent if we were unable to calculate the hash.
     */
    @Nullable("when the hash could not be determined")
    public final byte[] classLoaderHash;

    public final List<byte[]> actionClassLoaderHashes;

    public final List<String> actionClassNames;

    @JsonCreator
    public TaskInputsImplementation_1_0(@HashId long id, @Nullable byte[] classLoaderHash, @NullableValues List<byte[]> actionClassLoaderHashes, List<String> actionClassNames) {
        this.id = id;
        this.classLoaderHash = classLoaderHash;
        // Only the list itself is checked here, not its entries, since the entries may be null.
        this.actionClassLoaderHashes = checkNotNull(actionClassLoaderHashes);
        this.actionClassNames = checkNonNullValues(checkNotNull(actionClassNames));
    }

    @Override
    public String toString() {
        return "TaskInputsImplementation_1_0{" +
            "id=" + id +
            ", classLoaderHash=" + Arrays.toString(classLoaderHash) +
            ", actionClassLoaderHashes=" + Arrays.deepToString(actionClassLoaderHashes.toArray()) +
            ", actionClassNames=" + actionClassNames +
            '}';
    }

}
