/*
 * Immutable, JSON-mapped check-in reply holding an optional preferred edge and the list of edges,
 * which CheckInResult.fromCheckIn takes as its preferred and available edges.
 */
package com.torronix.enterprise.agent.checkin.result;

import com.torronix.enterprise.agent.checkin.edge.Edge;
import com.torronix.maven.extension.internal.dep.com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.torronix.maven.extension.internal.dep.com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.torronix.nullability.Nullable;

import java.util.List;

import org.immutables.value.Value;

@Value.Immutable
@JsonDeserialize(as = ImmutableCheckInResponse.class)
@JsonSerialize(as = ImmutableCheckInResponse.class)
public interface CheckInResponse {

    @Nullable
    Edge getEdge();

    List<Edge> getEdges();

}
