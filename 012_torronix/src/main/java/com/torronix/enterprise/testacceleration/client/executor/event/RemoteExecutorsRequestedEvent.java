package com.torronix.enterprise.testacceleration.client.executor.event;

/**
 * A test task asked the broker for remote executors.
 */
public final class RemoteExecutorsRequestedEvent {

    private final int requestedExecutors;

    public RemoteExecutorsRequestedEvent(int requestedExecutors) {
        this.requestedExecutors = requestedExecutors;
    }

    public int requestedExecutors() {
        return requestedExecutors;
    }
}
