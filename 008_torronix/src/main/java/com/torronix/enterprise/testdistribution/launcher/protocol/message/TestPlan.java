package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * What discovery ran with, and what every execution of its tests runs with again: the test filters
 * (include/exclude patterns of the test task) and the JUnit Platform configuration parameters.
 */
public final class TestPlan {

    private final List<String> testFilters;
    private final Map<String, String> configurationParameters;

    private TestPlan(List<String> testFilters, Map<String, String> configurationParameters) {
        this.testFilters = Collections.unmodifiableList(testFilters);
        this.configurationParameters = Collections.unmodifiableMap(configurationParameters);
    }

    public static TestPlan of(List<String> testFilters, Map<String, String> configurationParameters) {
        return new TestPlan(testFilters, configurationParameters);
    }

    public List<String> getTestFilters() {
        return testFilters;
    }

    public Map<String, String> getConfigurationParameters() {
        return configurationParameters;
    }

}
