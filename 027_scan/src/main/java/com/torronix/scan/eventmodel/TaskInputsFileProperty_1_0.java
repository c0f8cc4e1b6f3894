/*
 * Describes one file input property: a normalization name, a hash and the ids of its roots as a
 * list of longs. It defines no equals or hashCode, so instances compare by identity.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Arrays;
import java.util.List;

import static com.torronix.scan.eventmodel.Preconditions.checkNonNullValues;
import static com.torronix.scan.eventmodel.Preconditions.checkNotNull;

@GradleVersion(since = "4.0")
@PluginVersion(since = "2.1")
public class TaskInputsFileProperty_1_0 implements EventData {

    public final long id;

    public final String normalization;

    public final byte[] hash;

    public final List<Long> roots;

    @JsonCreator
    public TaskInputsFileProperty_1_0(@HashId long id, String normalization, byte[] hash, @HashId List<Long> roots) {
        this.id = id;
        this.normalization = checkNotNull(normalization);
        this.hash = checkNotNull(hash);
        // The roots list is checked as a whole and then entry by entry. toString prints the hash
        // through Arrays.toString, because an array's own toString does not show its bytes.
        this.roots = checkNonNullValues(checkNotNull(roots));
    }

    @Override
    public String toString() {
        return "TaskInputsFileProperty_1_0{" +
            "id=" + id +
            ", normalization='" + normalization + '\'' +
            ", hash=" + Arrays.toString(hash) +
            ", roots=" + roots +
            '}';
    }

}
