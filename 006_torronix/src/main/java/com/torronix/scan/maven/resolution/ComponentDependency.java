/*
 * Value object for one dependency link, holding three Integer references (requested, resolved,
 * attempted), an optional flag and scope and type strings. The constructor stores the Integers as
 * given, while scope and type pass through checkNotNull with their field names as messages.
 * equals, hashCode and toString all cover the same six values.
 */
package com.torronix.scan.maven.resolution;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.model.Describe;
import com.torronix.scan.buildevent.MavenExtensionEventData;

import java.util.Objects;

import static com.torronix.enterprise.util.Preconditions2.checkNotNull;

@MavenExtensionEventData(version = "1.4")
public class ComponentDependency {

    @Describe(value = "when resolution was unsuccessful or when requested identity was same as the resolved identity")
    public final Integer requested;

    @Describe(value = "when resolution was unsuccessful")
    public final Integer resolved;

    @Describe(value = "when resolution was successful")
    public final Integer attempted;

    public final boolean optional;

    public final String scope;

    public final String type;

    @JsonCreator
    public ComponentDependency(
        @Describe Integer requested,
        @Describe Integer to,
        @Describe Integer attempted,
        boolean optional,
        String scope,
        String type
    ) {
        this.requested = requested;
        // The second constructor parameter is named to but is stored in resolved, and toString
        // prints it back under the label to=.
        this.resolved = to;
        this.attempted = attempted;
        this.optional = optional;
        this.scope = checkNotNull(scope, "scope");
        this.type = checkNotNull(type, "type");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ComponentDependency that = (ComponentDependency) o;
        // The three Integer references go through Objects.equals because any of them may be null,
        // whereas scope.equals and type.equals are called directly, so both of those fields must
        // be non-null.
        return optional == that.optional &&
            Objects.equals(requested, that.requested) &&
            Objects.equals(resolved, that.resolved) &&
            Objects.equals(attempted, that.attempted) &&
            scope.equals(that.scope) &&
            type.equals(that.type);
    }

    @Override
    public int hashCode() {
        // Objects.hash gives null and Integer 0 the same contribution of 0, so requested=null and
        // requested=0 hash alike even though equals tells them apart.
        return Objects.hash(requested, resolved, attempted, optional, scope, type);
    }

    @Override
    public String toString() {
        return "MvnComponentDependency_1_0{" +
            "requested=" + requested +
            ", to=" + resolved +
            ", attempted=" + attempted +
            ", optional=" + optional +
            ", scope='" + scope + '\'' +
            ", type='" + type + '\'' +
            '}';
    }
}
