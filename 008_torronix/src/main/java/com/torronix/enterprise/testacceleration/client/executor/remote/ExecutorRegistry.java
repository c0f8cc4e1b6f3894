package com.torronix.enterprise.testacceleration.client.executor.remote;

import com.torronix.enterprise.testacceleration.client.executor.ExecutorListener;

import java.time.Clock;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * The remote executors the broker started for a subscription, by agent id (the executor id of the
 * broker's start and stop messages).
 */
final class ExecutorRegistry {

    private final Map<UUID, RemoteExecutor> executors = new ConcurrentHashMap<>();

    ExecutorRegistry(Clock clock, ExecutorListener executorListener) {
    }

    void add(RemoteExecutor executor) {
        executors.put(executor.agentId(), executor);
    }

    RemoteExecutor remove(String executorId) {
        return executors.remove(UUID.fromString(executorId));
    }

    void unregister(UUID agentId) {
        executors.remove(agentId);
    }

    void forEach(Consumer<RemoteExecutor> action) {
        new ArrayList<>(executors.values()).forEach(action);
    }

}
