package com.torronix.enterprise.testacceleration.client.executor.remote;

import com.torronix.enterprise.testacceleration.client.executor.ExecutorsRequest;
import com.torronix.enterprise.testdistribution.broker.protocol.message.frame.BrokerMessage;
import com.torronix.enterprise.testdistribution.common.client.websocket.WebSocketChannel;
import com.torronix.enterprise.testdistribution.common.hashing.ContentHash;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * A subscription's executors on the broker: it is active while connected, the agents it was given
 * are released one by one (for good when shut down), and it ends with the subscription. The broker
 * learns the subscription from the connection itself, so nothing is sent.
 */
final class ExecutorScheduler {

    private final ExecutorsRequest executorsRequest;
    private final int requestedExecutors;
    private final Set<UUID> releasedAgents = ConcurrentHashMap.newKeySet();
    private volatile boolean active;
    private volatile boolean shutdown;

    ExecutorScheduler(ExecutorsRequest executorsRequest,
                      int requestedExecutors,
                      ContentHash emptyFileHash,
                      Supplier<WebSocketChannel<BrokerMessage>> messageChannel) {
        this.executorsRequest = executorsRequest;
        this.requestedExecutors = requestedExecutors;
    }

    void start() {
        active = !shutdown;
    }

    void stop() {
        active = false;
    }

    void shutdown() {
        shutdown = true;
        active = false;
    }

    void unsubscribe(UUID agentId, boolean agentShutdown) {
        releasedAgents.add(agentId);
    }

    boolean isActive() {
        return active;
    }

    @Override
    public String toString() {
        return "ExecutorScheduler{" + executorsRequest.getSubscription().getId() + ", requested=" + requestedExecutors + ", released=" + releasedAgents.size() + "}";
    }

}
