/*
 * Wraps a list of exception records in one value that Jackson builds from the "exceptions"
 * property. Equality, hashing and the text form all delegate to that list.
 */
package com.torronix.scan.eventmodel.exception;

import com.torronix.scan.eventmodel.PluginVersion;
import com.torronix.scan.eventmodel.Preconditions;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@PluginVersion
public class ExceptionTree_1_0  {

    public final List<? extends Exception_2_0> exceptions;

    public ExceptionTree_1_0(@JsonProperty("exceptions") List<? extends Exception_2_0> exceptions) {
        // The list is stored as passed. equals, hashCode and toString dereference it directly.
        // List equality is order-sensitive, so the same exceptions in a different order make two
        // trees unequal.
        this.exceptions = Preconditions.checkNotNull(exceptions);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || this.getClass() != o.getClass()) {
            return false;
        } else {
            ExceptionTree_1_0 that = (ExceptionTree_1_0) o;
            return this.exceptions.equals(that.exceptions);
        }
    }

    @Override
    public int hashCode() {
        return this.exceptions.hashCode();
    }

    @Override
    public String toString() {
        return "ExceptionTree_1_0{" +
            "exceptions=" + exceptions +
            '}';
    }
}
