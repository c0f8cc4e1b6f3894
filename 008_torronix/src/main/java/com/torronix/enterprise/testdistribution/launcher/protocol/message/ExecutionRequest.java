/*
 * Holds one partition's execution request as values fixed at construction. withTestPlan gives a
 * copy with another test plan and the other four fields shared, and ExecutePartitionMessage
 * flattens these fields for sending.
 */
package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * What an executor is asked to run for one partition: the tests, the filters and configuration
 * parameters of the plan they were discovered with, the time limit and the environment variables.
 */
public final class ExecutionRequest {

    private final TestPlanEntry testPlan;
    /**
     * Sent as a plain string list and rebuilt as a new list on read, so its order survives the
     * round trip.
     */
    private final List<String> testFilters;
    /**
     * May be null; ExecutePartitionMessage sends null as -1 and turns any negative value back into
     * null.
     */
    private final Duration timeout;
    private final Map<String, String> configurationParameters;
    private final Map<String, String> environment;

    private ExecutionRequest(TestPlanEntry testPlan, List<String> testFilters, Duration timeout,
                             Map<String, String> configurationParameters, Map<String, String> environment) {
        this.testPlan = testPlan;
        this.testFilters = testFilters;
        this.timeout = timeout;
        this.configurationParameters = configurationParameters;
        this.environment = environment;
    }

    public static ExecutionRequest create(TestPlanEntry testPlan, List<String> testFilters, Duration timeout,
                                          Map<String, String> configurationParameters, Map<String, String> environment) {
        return new ExecutionRequest(testPlan, testFilters, timeout, configurationParameters, environment);
    }

    /**
     * The receiver is not changed, and the lists and maps are shared with the new request, not
     * copied.
     */
    public ExecutionRequest withTestPlan(TestPlanEntry testPlan) {
        return new ExecutionRequest(testPlan, testFilters, timeout, configurationParameters, environment);
    }

    public TestPlanEntry getTestPlan() {
        return testPlan;
    }

    public List<String> getTestFilters() {
        return testFilters;
    }

    public Duration getTimeout() {
        return timeout;
    }

    public Map<String, String> getConfigurationParameters() {
        return configurationParameters;
    }

    public Map<String, String> getEnvironment() {
        return environment;
    }

}
