/*
 * Record of why test capture was turned off, compared by value and held as an optional list of
 * reason strings.
 */
package com.torronix.scan.eventmodel;

import com.torronix.maven.extension.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;

import java.util.List;

@MavenVersion
@MavenExtensionVersion
public class MvnTestCaptureSetting_1_0 implements EventData {
    /**
     * Null and an empty list are different values: they compare unequal and print differently.
     */
    @Nullable
    public final List<String> captureDisabledReasons;

    @JsonCreator
    public MvnTestCaptureSetting_1_0(@Nullable List<String> captureDisabledReasons) {
        this.captureDisabledReasons = captureDisabledReasons;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MvnTestCaptureSetting_1_0 that = (MvnTestCaptureSetting_1_0) o;

        // Null equals only null. Otherwise List.equals compares the lists element by element, in
        // order.
        return captureDisabledReasons != null ? captureDisabledReasons.equals(that.captureDisabledReasons) : that.captureDisabledReasons == null;
    }

    @Override
    public int hashCode() {
        // Null hashes to 0, which matches the null branch of equals.
        return captureDisabledReasons != null ? captureDisabledReasons.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "MvnTestCaptureSetting_1_0{" +
            "captureDisabledReasons=" + captureDisabledReasons +
            '}';
    }
}
