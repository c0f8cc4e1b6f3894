package com.torronix.scan.plugin.internal.cache.events;

import com.torronix.scan.plugin.internal.graph.node.ExecutionRef;

/**
 * One build cache operation: the key it is for, Gradle's id of its operation and the execution it
 * runs in.
 */
final class CacheOperationInfo {

    final String cacheKey;
    final Object operationId;
    final ExecutionRef execution;

    CacheOperationInfo(String cacheKey, Object operationId, ExecutionRef execution) {
        this.cacheKey = cacheKey;
        this.operationId = operationId;
        this.execution = execution;
    }

    @Override
    public String toString() {
        return "cache operation " + operationId + " for " + cacheKey;
    }
}
