/*
 * Describes a variant by its display name and two lists of Long ids, kept as the references
 * Jackson passes in. equals and hashCode run over the same three fields through Objects, so nulls
 * are handled and lists must match in size, order and values.
 */
package com.torronix.scan.eventmodel.dependencies;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.List;
import java.util.Objects;

/**
 * A resolved variant: its display name and the ids of its attributes and capabilities.
 */
public class Variant_1_0 {

    public final String displayName;
    public final List<Long> attributes;
    public final List<Long> capabilities;

    @JsonCreator
    public Variant_1_0(String displayName, List<Long> attributes, List<Long> capabilities) {
        this.displayName = displayName;
        this.attributes = attributes;
        this.capabilities = capabilities;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Variant_1_0 that = (Variant_1_0) o;
        return Objects.equals(displayName, that.displayName)
                && Objects.equals(attributes, that.attributes)
                && Objects.equals(capabilities, that.capabilities);
    }

    @Override
    public int hashCode() {
        // Objects.hash combines the three hashes as 31 * (31 * (31 + name) + attributes) +
        // capabilities, where a null name or list contributes 0.
        return Objects.hash(displayName, attributes, capabilities);
    }

    @Override
    public String toString() {
        return "Variant_1_0{" +
                "displayName='" + displayName + '\'' +
                ", attributes=" + attributes +
                ", capabilities=" + capabilities +
                '}';
    }
}
