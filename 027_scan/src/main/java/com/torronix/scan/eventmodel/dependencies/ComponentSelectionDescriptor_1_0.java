/*
 * Pairs a selection cause with its description as a value that Jackson builds through the
 * annotated constructor; equals and hashCode both use the two strings, and either may be null.
 */
package com.torronix.scan.eventmodel.dependencies;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Objects;

/**
 * One reason for selecting a component: the cause's name and its description.
 */
public class ComponentSelectionDescriptor_1_0 {

    public final String cause;
    public final String description;

    @JsonCreator
    public ComponentSelectionDescriptor_1_0(String cause, String description) {
        this.cause = cause;
        this.description = description;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ComponentSelectionDescriptor_1_0 that = (ComponentSelectionDescriptor_1_0) o;
        return Objects.equals(cause, that.cause)
                && Objects.equals(description, that.description);
    }

    @Override
    public int hashCode() {
        // With both fields null the result is 31 * (31 * 1 + 0) + 0 = 961, the same for every such
        // empty descriptor.
        return Objects.hash(cause, description);
    }

    @Override
    public String toString() {
        return "ComponentSelectionDescriptor_1_0{" +
                "cause='" + cause + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
