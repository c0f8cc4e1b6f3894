/*
 * Build completion event carrying an optional exception tree marked @Nullable. Unlike most classes
 * in this package, it defines value equality and a matching hash code based on that one field.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;

@GradleVersion(since = "2.0")
@PluginVersion(since = "1.0", until = "1.13")
public class BuildFinished_1_0 implements EventData {

    @Nullable
    public final ExceptionTree_1_0 failure;

    @JsonCreator
    public BuildFinished_1_0(@Nullable ExceptionTree_1_0 failure) {
        this.failure = failure;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because classes are compared with getClass, a BuildFinished_1_1 never equals a plain
        // BuildFinished_1_0, even when failure matches.
        if (o == null || getClass() != o.getClass()) return false;

        BuildFinished_1_0 that = (BuildFinished_1_0) o;

        return failure != null ? failure.equals(that.failure) : that.failure == null;
    }

    @Override
    public int hashCode() {
        // A null failure hashes to 0, consistent with the null branch of equals.
        return failure != null ? failure.hashCode() : 0;
    }

    @SuppressWarnings("StringBufferReplaceableByString")
    @Override
    public String toString() {
        return "BuildFinished_1_0{" +
                "failure=" + failure +
                '}';
    }


}
