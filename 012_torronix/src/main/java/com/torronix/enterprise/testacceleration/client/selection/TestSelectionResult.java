package com.torronix.enterprise.testacceleration.client.selection;

import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestId;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestIdentifier;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * A selection as test acceleration's listeners get it: the tests that run and those left out,
 * each by the reason the server gave, and the estimated durations of the tests.
 */
public final class TestSelectionResult {

    /**
     * Why the server selected a test or left it out, by the reason's code.
     */
    public interface Reason {
        int code();
    }

    private final Map<Reason, Set<TestId>> selected;
    private final Map<Reason, Set<TestId>> notSelected;
    private final Map<TestId, Duration> durations;

    private TestSelectionResult(Map<Reason, Set<TestId>> selected, Map<Reason, Set<TestId>> notSelected, Map<TestId, Duration> durations) {
        this.selected = selected;
        this.notSelected = notSelected;
        this.durations = durations;
    }

    public static TestSelectionResult of(SelectionResult result) {
        Map<TestId, Duration> durations = new LinkedHashMap<>();
        result.getDurationsByTestId().forEach((id, duration) -> durations.put(TestId.of(id.getValue()), duration));
        return new TestSelectionResult(byReason(result.getSelectedTestsByReason()), byReason(result.getNotSelectedTestsByReason()), durations);
    }

    private static Map<Reason, Set<TestId>> byReason(Map<? extends SelectionResult.SelectionReason, Set<TestIdentifier>> testsByReason) {
        Map<Reason, Set<TestId>> byReason = new LinkedHashMap<>();
        testsByReason.forEach((reason, tests) -> byReason.put(reason::getId, tests.stream().map(id -> TestId.of(id.getValue())).collect(Collectors.toSet())));
        return byReason;
    }

    /**
     * The tests that run, by the reason they were selected.
     */
    public Map<? extends Reason, Set<TestId>> testsByReason() {
        return selected;
    }

    /**
     * The tests the selection left out, by the reason the selection gave for them.
     */
    public Map<? extends Reason, Set<TestId>> selectedTestsByReason() {
        return notSelected;
    }

    public Map<TestId, Duration> testDurations() {
        return durations;
    }
}
