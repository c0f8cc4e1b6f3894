/*
 * Holds a capability as a group, name and version triple compared by value. The constructor stores
 * each part without checks, and equals, hashCode and toString handle nulls through Objects.equals,
 * Objects.hash and string concatenation.
 */
package com.torronix.scan.eventmodel.dependencies;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Objects;

/**
 * A capability of a variant or requested by a selector.
 */
public class Capability_1_0 {

    public final String group;
    public final String name;
    public final String version;

    @JsonCreator
    public Capability_1_0(String group, String name, String version) {
        this.group = group;
        this.name = name;
        this.version = version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Capability_1_0 that = (Capability_1_0) o;
        // All three parts must match, with null matching only null: ("g", "n", null) equals
        // another ("g", "n", null) but not ("g", "n", "1.0").
        return Objects.equals(group, that.group)
                && Objects.equals(name, that.name)
                && Objects.equals(version, that.version);
    }

    @Override
    public int hashCode() {
        return Objects.hash(group, name, version);
    }

    @Override
    public String toString() {
        return "Capability_1_0{" +
                "group='" + group + '\'' +
                ", name='" + name + '\'' +
                ", version='" + version + '\'' +
                '}';
    }
}
