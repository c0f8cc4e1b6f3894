/*
 * Immutable value that describes one dependency edge as hash-id references: what was requested,
 * what it resolved to, and what was attempted, with an integer reason. Which fields are set
 * depends on whether resolution succeeded, as the nullability notes on each field record. equals
 * and hashCode treat all four fields as nullable and compare them by value, so edges with the same
 * ids can stand in for each other as map keys or set members.
 */
package com.torronix.scan.eventmodel.dependencies;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.HashId;
import com.torronix.scan.eventmodel.Nullable;
import com.torronix.scan.eventmodel.PluginVersion;

@PluginVersion(since = "1.3", until = "2.3")
public class ComponentDependency_2_0 {

    @Nullable("when requested is not different to selected or attempted")
    public final Long requested;

    @Nullable("when the resolution fails")
    public final Long to;

    @Nullable("when the resolution succeeds")
    public final Long attempted;

    @Nullable("when the resolution succeeds, if the attempted was expected or in ComponentDependency_2_1 or later")
    public final Integer attemptedReason;

    @JsonCreator
    public ComponentDependency_2_0(
            @Nullable @HashId Long requested,
            @Nullable @HashId Long to,
            @Nullable @HashId Long attempted,
            @Nullable Integer attemptedReason
    ) {
        this.requested = requested;
        this.to = to;
        this.attempted = attempted;
        this.attemptedReason = attemptedReason;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ComponentDependency_2_0 that = (ComponentDependency_2_0) o;

        // Each field uses the same null-aware test: two fields match when both are null, or when
        // both are non-null and equal by value.
        if (requested != null ? !requested.equals(that.requested) : that.requested != null) return false;
        if (to != null ? !to.equals(that.to) : that.to != null) return false;
        if (attempted != null ? !attempted.equals(that.attempted) : that.attempted != null) return false;
        return attemptedReason != null ? attemptedReason.equals(that.attemptedReason) : that.attemptedReason == null;
    }

    @Override
    public int hashCode() {
        // A null field adds 0. Example: requested=1L with the rest null gives 1, then 31, 961 and
        // 29791.
        int result = requested != null ? requested.hashCode() : 0;
        result = 31 * result + (to != null ? to.hashCode() : 0);
        result = 31 * result + (attempted != null ? attempted.hashCode() : 0);
        result = 31 * result + (attemptedReason != null ? attemptedReason.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ComponentDependency_2_0{" +
                "requested=" + requested +
                ", to=" + to +
                ", attempted=" + attempted +
                ", attemptedReason=" + attemptedReason +
                '}';
    }

}
