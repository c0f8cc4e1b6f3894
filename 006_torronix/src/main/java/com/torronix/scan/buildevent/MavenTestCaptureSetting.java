/*
 * Immutable event record holding an optional list of reasons as strings. Unlike most records here,
 * it defines equals and hashCode, which compare only that list.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.Describe;
import com.torronix.scan.model.Reportable;

import java.util.List;

@Since(version = "3.3.1")
@EventVersion(version = "1.2")
public class MavenTestCaptureSetting implements Reportable {
    @Describe(value = "if tests were all captured")
    public final List<String> captureDisabledReasons;

    @JsonCreator
    public MavenTestCaptureSetting(@Describe List<String> captureDisabledReasons) {
        // The list is wrapped through Preconditions2.immutableList without a null check, matching
        // its @Describe marker.
        this.captureDisabledReasons = Preconditions2.immutableList(captureDisabledReasons);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MavenTestCaptureSetting that = (MavenTestCaptureSetting) o;

        // The comparison is null-safe: two records with null lists are equal, and a null list
        // never equals a non-null one. Non-null lists compare element by element in order.
        return captureDisabledReasons != null ? captureDisabledReasons.equals(that.captureDisabledReasons) : that.captureDisabledReasons == null;
    }

    @Override
    public int hashCode() {
        // A null list hashes to 0, which keeps the hash consistent with the null handling in
        // equals.
        return captureDisabledReasons != null ? captureDisabledReasons.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "MvnTestCaptureSetting_1_0{" +
            "captureDisabledReasons=" + captureDisabledReasons +
            '}';
    }
}
