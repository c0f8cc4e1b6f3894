package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testdistribution.launcher.protocol.message.RetryConfig;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestPlan;

import java.time.Duration;
import java.util.Map;

/**
 * A test task's request: the plan its tests were discovered with, the executors asked for, the time
 * limit of a partition, the environment of the test JVMs, how failed tests are retried, how sessions
 * are used, and the most partition weight a session may run at once (null: no limit).
 */
public final class TestRequest {

    private final TestPlan testPlan;
    private final Partitioning partitioning;
    private final Duration timeout;
    private final Map<String, String> environment;
    private final RetryConfig retryConfig;
    private final ExecutionOptions executionOptions;
    private final Long maxWeight;

    public TestRequest(TestPlan testPlan, Partitioning partitioning, Duration timeout, Map<String, String> environment,
                       RetryConfig retryConfig, ExecutionOptions executionOptions, Long maxWeight) {
        this.testPlan = testPlan;
        this.partitioning = partitioning;
        this.timeout = timeout;
        this.environment = environment;
        this.retryConfig = retryConfig;
        this.executionOptions = executionOptions;
        this.maxWeight = maxWeight;
    }

    TestPlan getTestPlan() {
        return testPlan;
    }

    Partitioning getPartitioning() {
        return partitioning;
    }

    Duration getTimeout() {
        return timeout;
    }

    Map<String, String> getEnvironment() {
        return environment;
    }

    RetryConfig retryConfig() {
        return retryConfig;
    }

    ExecutionOptions executionOptions() {
        return executionOptions;
    }

    Long maxWeight() {
        return maxWeight;
    }

}
