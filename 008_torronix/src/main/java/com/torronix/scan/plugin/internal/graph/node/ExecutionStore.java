package com.torronix.scan.plugin.internal.graph.node;

import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.ids.IdStore;
import com.torronix.scan.plugin.internal.ids.SpanIdGenerator;

import java.util.HashMap;
import java.util.Map;

/**
 * The ids of the planned nodes and of the executions of the build: one id per key, the same each
 * time the key is registered again. Nodes and executions have their own id spaces.
 */
public final class ExecutionStore {
    private final IdStore nodeIds = SpanIdGenerator.newIdStore();
    private final IdStore executionIds = SpanIdGenerator.newIdStore();
    private final Map<NodeKey, Long> nodes = new HashMap<>();
    private final Map<CacheKey, Long> executions = new HashMap<>();

    public synchronized long registerNode(NodeKey key, Timestamp timestamp) {
        return nodes.computeIfAbsent(key, k -> nodeIds.allocate());
    }

    public synchronized long registerExecution(CacheKey key) {
        return executions.computeIfAbsent(key, k -> executionIds.allocate());
    }
}
