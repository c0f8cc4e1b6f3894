/*
 * Holds one dependency from a resolution result, which either points at the selected component by
 * index or, when resolution failed, names what was attempted and the failure. The constructor
 * enforces none of this, so every field may be null and is stored as passed. equals, hashCode and
 * toString cover all five fields.
 */
package com.torronix.scan.eventmodel.dependencies;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.Nullable;
import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;

import java.util.Objects;

/**
 * Dependency of ConfigurationResolutionResult_1_0. It holds full identities, and componentId is the
 * index of the selected component in that result's component list.
 */
public final class ComponentDependency_1_0 {

    @Nullable
    public final ComponentIdentity requested;
    /**
     * This is a list index, not an id: a componentId of 2 refers to the third component in the
     * result's list.
     */
    @Nullable("when the resolution fails")
    public final Integer componentId;
    @Nullable("when the resolution succeeds")
    public final ComponentIdentity attempted;
    @Nullable
    public final ComponentSelectionReason_1 attemptedReason;
    @Nullable("when the resolution succeeds")
    public final ExceptionTree_1_0 failure;

    @JsonCreator
    public ComponentDependency_1_0(@Nullable ComponentIdentity requested, @Nullable Integer componentId, @Nullable ComponentIdentity attempted,
                                   @Nullable ComponentSelectionReason_1 attemptedReason, @Nullable ExceptionTree_1_0 failure) {
        this.requested = requested;
        this.componentId = componentId;
        this.attempted = attempted;
        this.attemptedReason = attemptedReason;
        this.failure = failure;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ComponentDependency_1_0 that = (ComponentDependency_1_0) o;
        // Every field goes through Objects.equals except attemptedReason, which is compared by
        // reference, so two dependencies are equal only if all five fields match, with nulls
        // matching nulls.
        return Objects.equals(requested, that.requested)
                && Objects.equals(componentId, that.componentId)
                && Objects.equals(attempted, that.attempted)
                && attemptedReason == that.attemptedReason
                && Objects.equals(failure, that.failure);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields as equals and accepts nulls, so equal dependencies give
        // equal hashes.
        return Objects.hash(requested, componentId, attempted, attemptedReason, failure);
    }

    @Override
    public String toString() {
        return "ComponentDependency_1_0{" +
                "requested=" + requested +
                ", componentId=" + componentId +
                ", attempted=" + attempted +
                ", attemptedReason=" + attemptedReason +
                ", failure=" + failure +
                '}';
    }
}
