/*
 * Holds a stack trace as an ordered list of @HashId frame ids, with value equality, hashing and a
 * text form over that list.
 */
package com.torronix.scan.eventmodel.exception;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.HashId;
import com.torronix.scan.eventmodel.PluginVersion;
import com.torronix.scan.eventmodel.Preconditions;

import java.util.List;

@PluginVersion(since = "1.14")
public class StackTrace_1_0 {

    public final List<Long> stackFrames;

    @JsonCreator
    public StackTrace_1_0(@HashId List<Long> stackFrames) {
        // The list and each boxed id pass through Preconditions checks, so equals and hashCode use
        // the list without null guards.
        this.stackFrames = Preconditions.checkNonNullValues(Preconditions.checkNotNull(stackFrames));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StackTrace_1_0 that = (StackTrace_1_0) o;

        // Order matters here: the same ids in a different order give a different trace.
        return stackFrames.equals(that.stackFrames);
    }

    @Override
    public int hashCode() {
        return stackFrames.hashCode();
    }

    @Override
    public String toString() {
        return "StackTrace_1_0{" +
            "stackFrames=" + stackFrames +
            '}';
    }
}
