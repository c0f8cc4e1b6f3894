package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testacceleration.client.executor.TestPartition;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.RetryConfig;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestIdentifier;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestPlan;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestSelector;
import org.junit.jupiter.api.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PartitioningTest {

    private static final TestIdentifier A = TestIdentifier.of("a");
    private static final TestIdentifier B = TestIdentifier.of("b");
    private static final TestIdentifier C = TestIdentifier.of("c");
    private static final Set<TestIdentifier> TESTS = new LinkedHashSet<>(Arrays.asList(A, B, C));

    @Test
    void historyPacksLongestFirstUpToTheTargetDuration() {
        Map<TestIdentifier, Duration> history = new LinkedHashMap<>();
        history.put(A, Duration.ofSeconds(4));
        history.put(B, Duration.ofSeconds(3));
        history.put(C, Duration.ofSeconds(1));

        List<TestPartition> partitions = partition(TestPartitioner.create(TESTS, new PartitionIdProvider(), null)
            .withHistory(PartitionHistory.of(history)), remote(0, 3, Duration.ofSeconds(5)));

        assertEquals(Arrays.asList(set(A, B), set(C)), testsOf(partitions));
        assertEquals(Duration.ofSeconds(7), partitions.get(0).getDuration());
        assertEquals(Arrays.asList(1, 2), partitions.stream().map(TestPartition::getId).collect(Collectors.toList()));
    }

    @Test
    void withoutHistoryBatchesHaveTheConfiguredSizeCappedByTheMaximum() {
        TestPartitioner partitioner = TestPartitioner.create(TESTS, new PartitionIdProvider(), 10).withMaxPartitionSize(2L);

        List<Integer> sizes = testsOf(partition(partitioner, remote(0, 3, null))).stream().map(Set::size).collect(Collectors.toList());

        assertEquals(Arrays.asList(2, 1), sizes);
    }

    @Test
    void aSingleExecutorGetsOnePartitionUnlessItExceedsTheMaximum() {
        Partitioning oneLocal = new Partitioning(false, 1, null, null);

        assertEquals(1, partition(TestPartitioner.create(TESTS, new PartitionIdProvider(), null), oneLocal).size());
        assertEquals(3, partition(TestPartitioner.create(TESTS, new PartitionIdProvider(), null).withMaxPartitionSize(2L), oneLocal).size());
    }

    @Test
    void failedTestsOfACompletedPartitionAreQueuedAgainUntilMaxRetries() throws InterruptedException {
        TestPartition original = partition(TestPartitioner.create(TESTS, new PartitionIdProvider(), null), new Partitioning(false, 1, null, null)).get(0);
        ProgressTracker tracker = new ProgressTracker(Collections.singletonList(original));
        PartitionQueue queue = new PartitionQueue(tracker);
        PartitionIdProvider ids = new PartitionIdProvider();
        ids.nextId();
        RetryScheduler scheduler = RetryScheduler.create(RetryConfig.of(1, 0, false), tracker, queue, ids);

        assertEquals(Optional.of(original), queue.take());
        scheduler.reschedule(original, set(B), Collections.singleton(TestSelector.of("method:b")));
        tracker.reportCompleted(Collections.singleton(original));

        assertFalse(tracker.isFinished());
        TestPartition retry = queue.take().get();
        assertEquals(2, retry.getId());
        assertEquals(1, retry.getRetryCount());
        assertEquals(set(B), retry.getTestPlan().getTestPlan().getTestIds());

        scheduler.reschedule(retry, set(B), Collections.emptySet());
        tracker.reportCompleted(Collections.singleton(retry));

        assertTrue(tracker.isFinished());
        assertEquals(Optional.empty(), queue.take());
    }

    @Test
    void noRetryWhenMoreTestsFailedThanAllowedOrTheRetryWasDiscarded() {
        TestPartition original = partition(TestPartitioner.create(TESTS, new PartitionIdProvider(), null), new Partitioning(false, 1, null, null)).get(0);
        ProgressTracker tracker = new ProgressTracker(Collections.singletonList(original));
        PartitionQueue queue = new PartitionQueue(tracker);
        RetryScheduler scheduler = RetryScheduler.create(RetryConfig.of(3, 1, false), tracker, queue, new PartitionIdProvider());

        scheduler.reschedule(original, set(A, B), Collections.emptySet());
        tracker.reportCompleted(Collections.singleton(original));
        assertTrue(tracker.isFinished());

        ProgressTracker tracker2 = new ProgressTracker(Collections.singletonList(original));
        RetryScheduler scheduler2 = RetryScheduler.create(RetryConfig.of(3, 1, false), tracker2, new PartitionQueue(tracker2), new PartitionIdProvider());
        scheduler2.reschedule(original, set(A), Collections.emptySet());
        tracker2.reportRescheduled(Collections.singleton(original));
        tracker2.reportCompleted(Collections.singleton(original));
        assertTrue(tracker2.isFinished());
    }

    private static Partitioning remote(int local, Integer remote, Duration target) {
        return new Partitioning(true, local, remote, target);
    }

    private static List<TestPartition> partition(TestPartitioner partitioner, Partitioning partitioning) {
        TestRequest request = new TestRequest(TestPlan.create(TESTS), partitioning, Duration.ofMinutes(1), Collections.emptyMap(), RetryConfig.of(0, 0, false), null, null);
        List<TestPartition> partitions = new ArrayList<>();
        partitioner.iterator(request).forEachRemaining(partitions::add);
        return partitions;
    }

    private static List<Set<TestIdentifier>> testsOf(List<TestPartition> partitions) {
        return partitions.stream().map(p -> p.getTestPlan().getTestPlan().getTestIds()).collect(Collectors.toList());
    }

    private static Set<TestIdentifier> set(TestIdentifier... ids) {
        return new LinkedHashSet<>(Arrays.asList(ids));
    }

}
