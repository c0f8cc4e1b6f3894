/*
 * Holds the same three fields as the Long-based variant, but with Integer list entries. Because
 * equals requires the exact same class, a Variant_2_0 never equals a Variant_1_0 even when the
 * numbers match, and its lists are compared element by element in order.
 */
package com.torronix.scan.eventmodel.dependencies;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.List;
import java.util.Objects;

/**
 * Variant form of ConfigurationResolutionData_2_0, in which attributes and capabilities are int indexes into that event's lists.
 */
public class Variant_2_0 {

    public final String displayName;
    public final List<Integer> attributes;
    public final List<Integer> capabilities;

    @JsonCreator
    public Variant_2_0(String displayName, List<Integer> attributes, List<Integer> capabilities) {
        this.displayName = displayName;
        // The lists are stored as passed without a copy, so changing one afterwards changes this
        // variant's equality and hash.
        this.attributes = attributes;
        this.capabilities = capabilities;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Variant_2_0 that = (Variant_2_0) o;
        return Objects.equals(displayName, that.displayName)
                && Objects.equals(attributes, that.attributes)
                && Objects.equals(capabilities, that.capabilities);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, attributes, capabilities);
    }

    @Override
    public String toString() {
        return "Variant_2_0{" +
                "displayName='" + displayName + '\'' +
                ", attributes=" + attributes +
                ", capabilities=" + capabilities +
                '}';
    }
}
