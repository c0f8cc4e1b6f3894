/*
 * Holds the tests an execution runs as an ordered, read-only set of test ids. It can also hold a
 * second set of selectors for a retry. Both sets are copied at construction.
 */
package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The tests one execution runs: their ids and, for a retry, the selectors of tests that have no id yet.
 */
public final class TestPlanEntry {

    private final Set<TestIdentifier> testIds;
    private final Set<TestSelector> retrySelectors;

    private TestPlanEntry(Set<TestIdentifier> testIds, Set<TestSelector> retrySelectors) {
        // Each set is copied into a LinkedHashSet, which keeps the caller's iteration order and
        // drops duplicates. The copy is then wrapped read-only, so later changes to the caller's
        // set do not show here.
        this.testIds = Collections.unmodifiableSet(new LinkedHashSet<>(testIds));
        this.retrySelectors = Collections.unmodifiableSet(new LinkedHashSet<>(retrySelectors));
    }

    /**
     * Builds an entry with an empty set of retry selectors.
     */
    public static TestPlanEntry valid(Set<TestIdentifier> testIds) {
        return new TestPlanEntry(testIds, Collections.emptySet());
    }

    public static TestPlanEntry validWithRetry(Set<TestIdentifier> testIds, Set<TestSelector> retrySelectors) {
        return new TestPlanEntry(testIds, retrySelectors);
    }

    public Set<TestIdentifier> getTestIds() {
        return testIds;
    }

    public Set<TestSelector> getRetrySelectors() {
        return retrySelectors;
    }

}
