/*
 * Holds a list of Exception_2_0 entries and gives that list value equality, hashing and a text
 * form.
 */
package com.torronix.scan.eventmodel.exception;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.PluginVersion;
import com.torronix.scan.eventmodel.Preconditions;

import java.util.List;

@PluginVersion(since = "1.0", until = "1.13")
public class ExceptionTree_1_0 {

    public final List<? extends Exception_2_0> exceptions;

    @JsonCreator
    public ExceptionTree_1_0(List<? extends Exception_2_0> exceptions) {
        // Both the list and its elements pass through Preconditions checks, so equals and hashCode
        // use the list with no null guard.
        this.exceptions = Preconditions.checkNonNullValues(Preconditions.checkNotNull(exceptions));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ExceptionTree_1_0 that = (ExceptionTree_1_0) o;

        // List equality is order-sensitive and compares the elements with Exception_2_0.equals.
        return exceptions.equals(that.exceptions);
    }

    @Override
    public int hashCode() {
        return exceptions.hashCode();
    }

    @Override
    public String toString() {
        return "ExceptionTree_1_0{" +
            "exceptions=" + exceptions +
            '}';
    }
}
