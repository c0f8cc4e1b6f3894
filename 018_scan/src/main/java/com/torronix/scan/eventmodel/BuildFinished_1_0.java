/*
 * End-of-build event whose only content is an optional failure tree. Equality, the hash and the
 * string form are all derived from that one field.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

@GradleVersion
@PluginVersion
public class BuildFinished_1_0 implements EventData {

    @Nullable
    public final ExceptionTree_1_0 failure;

    public BuildFinished_1_0(
        @JsonProperty("failure") @Nullable ExceptionTree_1_0 failure) {
        this.failure = failure;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BuildFinished_1_0 that = (BuildFinished_1_0) o;

        // The comparison is null-safe: two instances that both lack a failure are equal, and the
        // getClass test above keeps subclass instances from matching.
        return failure != null ? failure.equals(that.failure) : that.failure == null;

    }

    @Override
    public int hashCode() {
        // A null failure hashes to 0, which keeps the hash consistent with equals treating two
        // null failures as equal.
        return failure != null ? failure.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "BuildFinished_1_0_old{" +
            "failure=" + failure +
            '}';
    }

}
