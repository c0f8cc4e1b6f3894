/*
 * Build completion event that refers to its failure by a hash id, with the superclass always built
 * with a null failure. equals and hashCode call the superclass versions first and then fold in
 * failureId.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

@GradleVersion(since = "2.0")
@PluginVersion(since = "1.14")
public class BuildFinished_1_1 extends BuildFinished_1_0 {

    @Nullable
    public final Long failureId;

    @JsonCreator
    public BuildFinished_1_1(@Nullable @HashId Long failureId) {
        super(null);
        this.failureId = failureId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        BuildFinished_1_1 that = (BuildFinished_1_1) o;

        return failureId != null ? failureId.equals(that.failureId) : that.failureId == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // This is the usual 31-multiplier fold. With failure null the super hash is 0, so
        // failureId 5L gives 31 * 0 + 5 = 5, and a null failureId gives 0.
        result = 31 * result + (failureId != null ? failureId.hashCode() : 0);
        return result;
    }

    @SuppressWarnings("StringBufferReplaceableByString")
    @Override
    public String toString() {
        return "BuildFinished_1_1{" +
            "failureId=" + failureId +
            ", failure=" + failure +
            '}';
    }


}
