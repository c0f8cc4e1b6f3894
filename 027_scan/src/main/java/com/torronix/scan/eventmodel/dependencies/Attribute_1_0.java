/*
 * Holds an attribute as a name and value pair compared by value. Neither field is checked in the
 * constructor, and equals and hashCode go through Objects methods that accept nulls, so an
 * attribute with a null value still compares and hashes.
 */
package com.torronix.scan.eventmodel.dependencies;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Objects;

/**
 * A requested or variant attribute, as its name and its value rendered as a string.
 */
public class Attribute_1_0 {

    public final String name;
    public final String value;

    @JsonCreator
    public Attribute_1_0(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Two attributes are equal only when both parts match: ("a", "x") differs from ("a", "y"),
        // and a null value matches only another null value.
        Attribute_1_0 that = (Attribute_1_0) o;
        return Objects.equals(name, that.name)
                && Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, value);
    }

    @Override
    public String toString() {
        return "Attribute_1_0{" +
                "name='" + name + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
