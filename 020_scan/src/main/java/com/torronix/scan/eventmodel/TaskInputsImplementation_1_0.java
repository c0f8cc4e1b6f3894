/*
 * Records one event that pairs an id with a class-loader hash and with lists of action class names
 * and action class-loader hashes. Jackson builds it through the annotated constructor. Both lists
 * are checked for null on construction, while classLoaderHash may be null.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Arrays;
import java.util.List;

@GradleVersion("4.0")
@PluginVersion("2.1")
public class TaskInputsImplementation_1_0 implements EventData {
    public final long id;
    @Nullable(value = "when the hash could not be determined") public final byte[] classLoaderHash;
    public final List<byte[]> actionClassLoaderHashes;
    public final List<String> actionClassNames;

    @JsonCreator
    public TaskInputsImplementation_1_0(
        long id,
        @Nullable byte[] classLoaderHash,
        List<byte[]> actionClassLoaderHashes,
        List<String> actionClassNames
    ) {
        this.id = id;
        this.classLoaderHash = classLoaderHash;
        this.actionClassLoaderHashes = Preconditions.checkNotNull(actionClassLoaderHashes);
        this.actionClassNames = Preconditions.checkNotNull(actionClassNames);
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" for a missing classLoaderHash. Arrays.deepToString,
        // applied to the list's array, prints each byte[] as its byte values rather than as an
        // identity string.
        return "TaskInputsImplementation_1_0{" +
            "id=" + id +
            ", classLoaderHash=" + Arrays.toString(classLoaderHash) +
            ", actionClassLoaderHashes=" + Arrays.deepToString(actionClassLoaderHashes.toArray()) +
            ", actionClassNames=" + actionClassNames +
            '}';
    }
}
