/*
 * Holds per-test durations from earlier runs and their median. The median is computed once, when
 * an instance is built, and lookups return empty for tests with no recorded duration.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestIdentifier;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * The durations earlier runs recorded for tests, and their median (empty when nothing is recorded).
 */
final class PartitionHistory {

    private final Map<TestIdentifier, Duration> durations;
    private final Optional<Duration> median;

    private PartitionHistory(Map<TestIdentifier, Duration> durations) {
        // Copied, so later changes to the caller's map cannot make lookups disagree with the
        // median.
        this.durations = new HashMap<>(durations);
        List<Duration> sorted = new ArrayList<>(durations.values());
        Collections.sort(sorted);
        // Takes the upper middle element. For four durations 1s, 2s, 3s, 4s, the index is 4 / 2 =
        // 2, which picks 3s; for three durations the index is 1, the true middle.
        this.median = sorted.isEmpty() ? Optional.empty() : Optional.of(sorted.get(sorted.size() / 2));
    }

    static PartitionHistory empty() {
        return new PartitionHistory(Collections.emptyMap());
    }

    static PartitionHistory of(Map<TestIdentifier, Duration> durations) {
        return new PartitionHistory(durations);
    }

    Optional<Duration> median() {
        return median;
    }

    Optional<Duration> durationOf(TestIdentifier test) {
        return Optional.ofNullable(durations.get(test));
    }

}
