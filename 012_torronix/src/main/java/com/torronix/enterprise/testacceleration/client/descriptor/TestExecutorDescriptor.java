package com.torronix.enterprise.testacceleration.client.descriptor;

import com.torronix.enterprise.testdistribution.broker.protocol.model.PoolId;

import java.util.Optional;

/**
 * An executor of a test task's tests: its id, its name (the host it runs on), its pool and its
 * kind (true for a remote executor).
 */
public final class TestExecutorDescriptor {

    private final String id;
    private final String name;
    private final PoolId poolId;
    private final boolean remote;

    public TestExecutorDescriptor(String id, String name, PoolId poolId, boolean remote) {
        this.id = id;
        this.name = name;
        this.poolId = poolId;
        this.remote = remote;
    }

    public String id() {
        return id;
    }

    public String name() {
        return name;
    }

    public Optional<PoolId> poolId() {
        return Optional.ofNullable(poolId);
    }

    public boolean kind() {
        return remote;
    }
}
