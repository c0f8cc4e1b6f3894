/*
 * Holds the finished state of one configuration resolution, already turned into store ids, until
 * emit sends it. The resolution id ties the finished event to its started event. The identities
 * and failures are ids into the data event that DependencyResolutionEvents sends just before it
 * calls emit.
 */
package com.torronix.scan.plugin.internal.dependencies;

import com.torronix.scan.eventmodel.ConfigurationResolutionFinished_2_0;
import com.torronix.scan.eventmodel.dependencies.ConfigurationResolutionResult_2_0;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.events.time.Timestamp;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * One configuration's resolved graph, as ids into the store, and the finished event it makes.
 */
final class DependencyGraph {

    private final long id;
    private final Timestamp context;
    private final EventSink sink;
    private final boolean hasUnresolved;
    private final Optional<Long> rootComponentId;
    private final Map<Long, Long> identities;
    private final Map<Long, Map<Long, Long>> failuresByDependency;
    private final Throwable err;

    DependencyGraph(long id,
                    Timestamp context,
                    EventSink sink,
                    boolean hasUnresolved,
                    Optional<Long> rootComponentId,
                    Map<Long, Long> identities,
                    Map<Long, Map<Long, Long>> failuresByDependency,
                    List<Long> configurationAttributeIds,
                    Throwable err) {
        this.id = id;
        this.context = context;
        this.sink = sink;
        this.hasUnresolved = hasUnresolved;
        this.rootComponentId = rootComponentId;
        this.identities = identities;
        this.failuresByDependency = failuresByDependency;
        this.err = err;
    }

    /**
     * A resolution that failed before it had a graph (no root component) sends no finished event.
     */
    void emit() {
        // The result is flagged as having unresolved parts when either the builder found some or
        // the resolution failed as a whole. An empty failure map is sent as null rather than as an
        // empty map.
        rootComponentId.ifPresent(root -> sink.send(context, new ConfigurationResolutionFinished_2_0(
            id,
            new ConfigurationResolutionResult_2_0(hasUnresolved || err != null, root, identities, failuresByDependency.isEmpty() ? null : failuresByDependency)
        )));
    }
}
