/*
 * A string value type for a build id. It compares and hashes by its string and maps to JSON as a
 * bare string in both directions.
 */
package com.torronix.enterprise.testselection.shared.api.model.types;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;

/**
 * The id of a build (its build scan id) whose coverage data the selection server asks for.
 */
public final class BuildId implements Serializable {

    private final String value;

    private BuildId(String value) {
        this.value = value;
    }

    /**
     * Jackson calls this factory to build a BuildId from a single JSON string value.
     */
    @JsonCreator
    public static BuildId of(String value) {
        return new BuildId(value);
    }

    /**
     * Jackson writes a BuildId as the plain string, such as "abc", rather than as an object with
     * fields.
     */
    @JsonValue
    public String getValue() {
        return value;
    }

    /**
     * Ids are equal when their strings are equal, and hashCode uses the same string, so the two
     * stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof BuildId && ((BuildId) o).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
