/*
 * Wraps one Edge from the check-in and reads from it on each call: the identifier, the public
 * address as a URI or as a string, and its description, which is also its text form.
 */
package com.torronix.enterprise.agent.develocity.api.checkin.edge;

import com.torronix.enterprise.agent.checkin.edge.Edge;

import java.net.URI;

/**
 * An Edge the check-in named, as the cache's address providers use it.
 */
public final class EdgeNode {

    private final Edge edge;

    public EdgeNode(Edge edge) {
        this.edge = edge;
    }

    public String getId() {
        return edge.getIdentifier();
    }

    public URI getUrl() {
        return edge.getPublicAddress();
    }

    public String getAddress() {
        return edge.getPublicAddress().toString();
    }

    public String getLocation() {
        return edge.describe();
    }

    @Override
    public String toString() {
        return getLocation();
    }
}
