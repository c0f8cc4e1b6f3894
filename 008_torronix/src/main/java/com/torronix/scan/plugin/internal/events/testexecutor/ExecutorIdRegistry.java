/*
 * Reference-counts ids assigned to executor descriptors. Acquire assigns or reuses an id from the
 * store and raises its count. Release lowers the count, and when the last reference goes it drops
 * both the store entry and the count.
 */
package com.torronix.scan.plugin.internal.events.testexecutor;

import com.torronix.scan.plugin.internal.ids.HashFunction;
import com.torronix.scan.plugin.internal.ids.IdStore;
import com.torronix.scan.plugin.internal.ids.SpanIdGenerator;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

public class ExecutorIdRegistry<DESC> {

    private final IdStore<DESC> executorIds;
    private final Map<Long, Integer> refCounts = new HashMap<>();

    private ExecutorIdRegistry(IdStore<DESC> executorIds) {
        this.executorIds = executorIds;
    }

    public static <DESC> ExecutorIdRegistry<DESC> create(HashFunction<DESC> hashing) {
        return new ExecutorIdRegistry<>(SpanIdGenerator.create(hashing));
    }

    public long acquire(DESC testExecutorDescriptor) {
        long id = executorIds.assign(testExecutorDescriptor);
        // The first acquire stores 1; two acquires leave 2, and two releases then remove the
        // entry.
        refCounts.compute(id, (Serializable & BiFunction<Long, Integer, Integer>) (l, integer) -> integer == null ? 1 : integer + 1);
        return id;
    }

    public long release(DESC executorDescriptor) {
        long id = executorIds.get(executorDescriptor);
        // The count is unboxed, so release needs an earlier acquire for the same descriptor, or
        // the lookup yields null and throws.
        int count = refCounts.get(id);
        if (count == 1) {
            // last reference
            executorIds.remove(executorDescriptor);
            refCounts.remove(id);
        } else {
            refCounts.put(id, count - 1);
        }
        return id;
    }

    /**
     * Looks up the id without changing its count.
     */
    public long peek(DESC testExecutorDescriptor) {
        return executorIds.get(testExecutorDescriptor);
    }
}
