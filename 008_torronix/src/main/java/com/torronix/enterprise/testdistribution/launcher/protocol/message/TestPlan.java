package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The tests a test task is to run, as discovered by the JUnit Platform: one id per test class.
 */
public final class TestPlan implements Serializable {

    private final Set<TestIdentifier> testIds;

    private TestPlan(Set<TestIdentifier> testIds) {
        this.testIds = Collections.unmodifiableSet(new LinkedHashSet<>(testIds));
    }

    public static TestPlan create(Set<TestIdentifier> testIds) {
        return new TestPlan(testIds);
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
        return new TestPlan(testIds.stream().filter(filter).collect(Collectors.toCollection(LinkedHashSet::new)));
    }
}
