package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestPlan;

import java.time.Duration;
import java.util.Map;

/**
 * A test task's request as partitioning sees it: the plan its tests were discovered with, the executors
 * asked for, the time limit of a partition and the environment of the test JVMs.
 */
final class TestRequest {

    private final TestPlan testPlan;
    private final Partitioning partitioning;
    private final Duration timeout;
    private final Map<String, String> environment;

    TestRequest(TestPlan testPlan, Partitioning partitioning, Duration timeout, Map<String, String> environment) {
        this.testPlan = testPlan;
        this.partitioning = partitioning;
        this.timeout = timeout;
        this.environment = environment;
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

}
