/*
 * Holds one resolved or failed dependency edge as a value whose seven public final fields are set
 * once by the constructor and never reassigned. Equality, hashing and the debug string all read
 * the same seven fields, so a field added later must go into all three methods to keep equal
 * objects hashing alike.
 */
package com.torronix.scan.eventmodel.dependencies;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.Nullable;

import java.util.List;
import java.util.Objects;

/**
 * Dependency form of ConfigurationResolutionData_2_0, in which every reference is an int index
 * into that event's lists.
 */
public class ComponentDependency_3_0 {

    @Nullable("when requested is not different to selected or attempted")
    public final Integer requested;
    @Nullable("when the resolution fails")
    public final Integer to;
    @Nullable("when the resolution succeeds")
    public final Integer attempted;
    @Nullable("when the resolution succeeds or if the attempted was expected")
    public final List<Integer> attemptedReasons;
    @Nullable
    public final List<Integer> attributes;
    @Nullable
    public final List<Integer> capabilities;
    public final boolean constraint;

    /**
     * Jackson builds instances through this constructor, and every argument is stored as given, so
     * the lists are shared with the caller rather than copied.
     */
    @JsonCreator
    public ComponentDependency_3_0(@Nullable Integer requested, @Nullable Integer to, @Nullable Integer attempted,
                                   @Nullable List<Integer> attemptedReasons, @Nullable List<Integer> attributes, @Nullable List<Integer> capabilities,
                                   boolean constraint) {
        this.requested = requested;
        this.to = to;
        this.attempted = attempted;
        this.attemptedReasons = attemptedReasons;
        this.attributes = attributes;
        this.capabilities = capabilities;
        this.constraint = constraint;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ComponentDependency_3_0 that = (ComponentDependency_3_0) o;
        // Lists compare element by element in order, so the same indexes in another order make two
        // dependencies unequal, while two null fields count as equal.
        return Objects.equals(requested, that.requested)
                && Objects.equals(to, that.to)
                && Objects.equals(attempted, that.attempted)
                && Objects.equals(attemptedReasons, that.attemptedReasons)
                && Objects.equals(attributes, that.attributes)
                && Objects.equals(capabilities, that.capabilities)
                && constraint == that.constraint;
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes constraint, whose Boolean hash is 1231 for true and 1237 for false,
        // so two dependencies that differ only in constraint hash differently.
        return Objects.hash(requested, to, attempted, attemptedReasons, attributes, capabilities, constraint);
    }

    @Override
    public String toString() {
        return "ComponentDependency_3_0{" +
                "requested=" + requested +
                ", to=" + to +
                ", attempted=" + attempted +
                ", attemptedReasons=" + attemptedReasons +
                ", attributes=" + attributes +
                ", capabilities=" + capabilities +
                ", constraint=" + constraint +
                '}';
    }
}
