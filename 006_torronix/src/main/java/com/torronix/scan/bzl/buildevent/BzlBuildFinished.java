/*
 * Holds whether a build finished with failure as an immutable value, built by Jackson through the
 * annotated constructor and compared by value.
 */
package com.torronix.scan.bzl.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.model.bzl.ApiVersion;
import com.torronix.scan.model.bzl.BazelEventData;
import com.torronix.scan.model.Reportable;

/**
 * Two instances with the same failed flag are equal.
 */
@BazelEventData(version = "1.0")
@ApiVersion(version = "1.0")
public class BzlBuildFinished implements Reportable {
    public final boolean failed;

    @JsonCreator
    public BzlBuildFinished(boolean failed) {
        this.failed = failed;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return this.failed == ((BzlBuildFinished) o).failed;
    }

    @Override
    public int hashCode() {
        // Boolean.hashCode yields 1231 for true and 1237 for false, so equal instances share a
        // hash as equals requires.
        return Boolean.hashCode(this.failed);
    }

    @Override
    public String toString() {
        // The _1_0 suffix mirrors the 1.0 version annotations on the class.
        return "BzlBuildFinished_1_0{failed=" + this.failed + '}';
    }
}
