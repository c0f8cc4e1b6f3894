package com.torronix.scan.model.event.dependency;

import com.torronix.scan.model.Reportable;

import java.util.Map;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class GraphResult implements Reportable {

    public final boolean failed;
    public final long root;
    public final Map<Long, Long> identityToComponent;
    public final Map<Long, Map<Long, Long>> dependencyToFailure;

    public GraphResult(boolean failed, long root, Map<Long, Long> identityToComponent, Map<Long, Map<Long, Long>> dependencyToFailure) {
        this.failed = failed;
        this.root = root;
        this.identityToComponent = identityToComponent;
        this.dependencyToFailure = dependencyToFailure;
    }

    @Override
    public String toString() {
        return "GraphResult{" + "failed=" + failed + ", root=" + root + ", identityToComponent=" + identityToComponent + ", dependencyToFailure=" + dependencyToFailure + "}";
    }
}
