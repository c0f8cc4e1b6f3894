package com.torronix.enterprise.agent.checkin.edge;

import com.torronix.maven.extension.internal.dep.com.fasterxml.jackson.annotation.JsonIgnore;
import com.torronix.maven.extension.internal.dep.com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.torronix.maven.extension.internal.dep.com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.net.URI;

import org.immutables.value.Value;

/**
 * Jackson reads and writes this type through ImmutableEdge, whose three properties are all
 * required and non-null.
 */
@Value.Immutable
@JsonDeserialize(as = ImmutableEdge.class)
@JsonSerialize(as = ImmutableEdge.class)
public interface Edge {

    String getIdentifier();

    String getLocationName();

    URI getPublicAddress();

    /**
     * Returns whether this is the Develocity Edge.
     * <p>
     * The Develocity Edge is an {@code Edge} object for the Develocity server itself.
     * @return whether this is the Develocity Edge
     */
    @JsonIgnore
    default boolean isDevelocity() {
        // Exact, case-sensitive match; CheckInResult.findDevelocityEdge compares against the same
        // literal.
        return getIdentifier().equals("develocity");
    }

    /**
     * Returns a description of this Edge suitable for logging.
     */
    @JsonIgnore
    default String describe() {
        return getLocationName() + " (" + getPublicAddress() + ")";
    }
}
