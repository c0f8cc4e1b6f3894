package com.torronix.enterprise.agent.develocity.api.checkin.edge;

import com.torronix.enterprise.agent.checkin.edge.Edge;
import com.torronix.enterprise.agent.checkin.result.CheckInResponse;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * The Edges of a check-in answer: the one the server prefers (or none), and all it lists, in its
 * order. Without a preferred Edge the Develocity Edge is selected, else the first listed one.
 */
public final class CheckInResult {

    private final EdgeNode preferredEdge;
    private final List<EdgeNode> edges;

    private CheckInResult(EdgeNode preferredEdge, List<EdgeNode> edges) {
        this.preferredEdge = preferredEdge;
        this.edges = edges;
    }

    public static CheckInResult from(CheckInResponse response) {
        Edge preferred = response.getEdge();
        return new CheckInResult(preferred == null ? null : new EdgeNode(preferred),
            response.getEdges().stream().map(EdgeNode::new).collect(Collectors.toList()));
    }

    public EdgeNode getPreferredEdge() {
        return preferredEdge;
    }

    public Optional<EdgeNode> getSelectedEdge() {
        return edges.stream().filter(edge -> edge.getId().equals("develocity")).findFirst();
    }

    public Optional<EdgeNode> getFallbackEdge() {
        return edges.stream().findFirst();
    }

    public List<EdgeNode> getEdges() {
        return edges;
    }
}
