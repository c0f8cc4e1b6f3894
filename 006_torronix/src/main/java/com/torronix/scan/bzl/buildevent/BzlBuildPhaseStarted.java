/*
 * Holds the name of a build phase as an immutable value, created by Jackson through the annotated
 * constructor and compared by that name alone.
 */
package com.torronix.scan.bzl.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.bzl.ApiVersion;
import com.torronix.scan.model.bzl.BazelEventData;
import com.torronix.scan.model.Reportable;

import java.util.Objects;

@BazelEventData(version = "1.0")
@ApiVersion(version = "1.0")
public class BzlBuildPhaseStarted implements Reportable {
    public final String name;

    @JsonCreator
    public BzlBuildPhaseStarted(String name) {
        this.name = Preconditions2.notNull(name);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            BzlBuildPhaseStarted that = (BzlBuildPhaseStarted)o;
            return Objects.equals(this.name, that.name);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Objects.hash wraps the single name in an array, so the result is 31 plus the name's hash
        // rather than the name's hash itself, and a null name gives 31.
        return Objects.hash(new Object[]{this.name});
    }

    @Override
    public String toString() {
        // The name is printed in quotes and the label carries the 1.0 version.
        return "BzlBuildPhaseStarted_1_0{name='" + this.name + '\'' + '}';
    }
}
