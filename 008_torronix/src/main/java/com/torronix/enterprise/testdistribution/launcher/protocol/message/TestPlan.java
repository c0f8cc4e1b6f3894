package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The tests a test task is to run, as discovered by the JUnit Platform: one id per test class; with the
 * test filters (the task's include/exclude patterns) and JUnit Platform configuration parameters they were
 * discovered with, which every execution of them applies again.
 */
public final class TestPlan implements Serializable {

    private final Set<TestIdentifier> testIds;
    private final List<String> testFilters;
    private final Map<String, String> configurationParameters;

    private TestPlan(Set<TestIdentifier> testIds, List<String> testFilters, Map<String, String> configurationParameters) {
        this.testIds = Collections.unmodifiableSet(new LinkedHashSet<>(testIds));
        this.testFilters = testFilters;
        this.configurationParameters = configurationParameters;
    }

    public static TestPlan create(Set<TestIdentifier> testIds) {
        return new TestPlan(testIds, Collections.emptyList(), Collections.emptyMap());
    }

    public static TestPlan create(Set<TestIdentifier> testIds, List<String> testFilters, Map<String, String> configurationParameters) {
        return new TestPlan(testIds, testFilters, configurationParameters);
    }

    public List<String> getTestFilters() {
        return testFilters;
    }

    public Map<String, String> getConfigurationParameters() {
        return configurationParameters;
    }

    public Set<TestIdentifier> getMergedTestIds() {
        return testIds;
    }

    public int totalTestCount() {
        return testIds.size();
    }

    /**
     * A plan of the tests the filter keeps, in this plan's order.
     */
    public TestPlan withFilteredTests(Predicate<TestIdentifier> filter) {
        return new TestPlan(testIds.stream().filter(filter).collect(Collectors.toCollection(LinkedHashSet::new)), testFilters, configurationParameters);
    }
}
