/*
 * Splits a set of test ids into TestPartitions, each wrapping an ExecutionRequest for one batch of
 * tests plus that batch's estimated duration. iterator chooses a strategy: one partition holding
 * everything when a single partition is requested and all tests fit the size cap, batches filled
 * to a target duration when the history has a median, and otherwise fixed-size batches of shuffled
 * tests. The shared base iterator drains a pending queue into batches. The subclasses supply each
 * test's duration and the rule for when a batch is full. The max size and history are mutable
 * fields that the iterators read, so set them before iterating.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testacceleration.client.executor.TestPartition;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ExecutionRequest;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestIdentifier;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestPlanEntry;
import com.torronix.enterprise.util.time.Durations;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

public final class TestPartitioner {

    /**
     * Target batch duration for the median strategy when the request gives none or a non-positive
     * one.
     */
    private static final Duration DEFAULT_DURATION = Duration.ofSeconds(5);

    private final PartitionIdProvider partitionIdProvider;
    private final Set<TestIdentifier> testIds;
    private final int unknownHistoryPartitionSize;
    /**
     * Empty means no cap on tests per partition.
     */
    private Optional<Long> maxPartitionSize = Optional.empty();
    private PartitionHistory history = PartitionHistory.empty();

    private TestPartitioner(
        Set<TestIdentifier> testIds,
        PartitionIdProvider partitionIdProvider,
        Integer unknownHistoryPartitionSize
    ) {
        this.testIds = testIds;
        this.partitionIdProvider = partitionIdProvider;
        // A null size gives one test per batch in the fixed-size strategy.
        this.unknownHistoryPartitionSize = unknownHistoryPartitionSize == null ? 1 : unknownHistoryPartitionSize;
    }

    static TestPartitioner create(
        Set<TestIdentifier> testIds,
        PartitionIdProvider partitionIdProvider,
        Integer unknownHistoryPartitionSize
    ) {
        return new TestPartitioner(testIds, partitionIdProvider, unknownHistoryPartitionSize);
    }

    TestPartitioner withMaxPartitionSize(Long maxPartitionSize) {
        // Null, zero and negative values all become empty, which removes the cap.
        this.maxPartitionSize = Optional.ofNullable(maxPartitionSize)
            .filter((Predicate<Long> & Serializable) l -> l > 0);
        return this;
    }

    TestPartitioner withHistory(PartitionHistory history) {
        this.history = history;
        return this;
    }

    Iterator<TestPartition> iterator(TestRequest request) {
        // The history strategy never stops a batch early, so it is chosen only when a single
        // partition is wanted and the whole test set is within the cap.
        if (isSingleTestRequest(request) && fitsMaxPartitionSize()) {
            return new HistoryIterator(request);
        } else {
            return history.median()
                .map((Function<Duration, Iterator> & Serializable) duration -> new MedianIterator(request, duration))
                .orElseGet((Supplier<Iterator> & Serializable) () -> new FixedSizeIterator(request));
        }
    }

    private boolean fitsMaxPartitionSize() {
        // With a cap of 10 and 12 tests this is false, so the tests are split by one of the other
        // strategies instead.
        return maxPartitionSize
            .map((Function<Long, Boolean> & Serializable) l -> testIds.size() <= l)
            .orElse(true);
    }

    private static boolean isSingleTestRequest(TestRequest request) {
        // a single partition is requested => no need to partition further
        Integer maxSize = request.getPartitioning().getMaxSize();
        int count = request.getPartitioning().getCount();

        // When partitioning is enabled, the sum must be exactly 1, as with count 0 and maxSize 1,
        // or count 1 and maxSize 0. When it is disabled, only a count of 1 qualifies.
        return request.getPartitioning().isEnabled()
            ? maxSize != null && count + maxSize == 1
            : count == 1;
    }

    /**
     * Each subclass must assign pending in its constructor, because hasNext and next read it.
     */
    private abstract class PartitionIterator implements Iterator {

        protected final TestRequest request;
        protected Queue<TestIdentifier> pending;

        PartitionIterator(TestRequest request) {
            this.request = request;
        }

        @Override
        public boolean hasNext() {
            return !pending.isEmpty();
        }

        @Override
        public TestPartition next() {
            // Callers must check hasNext first, since nextBatch removes from pending without
            // checking.
            PartitionBatch batch = nextBatch();
            ExecutionRequest executionRequest = ExecutionRequest.create(
                TestPlanEntry.valid(batch.tests),
                request.getTestPlan().getTestFilters(),
                request.getTimeout(),
                request.getTestPlan().getConfigurationParameters(),
                request.getEnvironment()
            );
            // Every partition gets a fresh id, so the same tests in a later batch get a different
            // id.
            return TestPartition.create(partitionIdProvider.nextId(), batch.duration, executionRequest);
        }

        PartitionBatch nextBatch() {
            PartitionBatch batch = new PartitionBatch();
            // The do-while always takes at least one test, and canAdd is checked only after adding
            // it. A single test longer than the target still gets its own partition, and a batch
            // can overshoot: a 4s batch under a 5s target takes a following 3s test and ends at
            // 7s.
            do {
                TestIdentifier testId = pending.remove();
                batch.tests.add(testId);
                batch.duration = batch.duration.plus(durationOf(testId));
            } while (hasNext() && canAdd(batch));

            return batch;
        }

        Queue<TestIdentifier> shuffledQueue() {
            List<TestIdentifier> initialList = new ArrayList<>(testIds);
            // Shuffling gives a random order when there are no durations to order by.
            Collections.shuffle(initialList);
            return new ArrayDeque<>(initialList);
        }

        Queue<TestIdentifier> sortedQueue() {
            Comparator<TestIdentifier> durationDescending = Comparator.comparing((Function<TestIdentifier, Duration> & Serializable) this::durationOf)
                .reversed();

            // Removing from this priority queue yields the longest tests first, so the long tests
            // start the batches. The comparator calls durationOf on each comparison.
            Queue<TestIdentifier> initialQueue = new PriorityQueue<>(testIds.size(), durationDescending);
            initialQueue.addAll(testIds);

            return initialQueue;
        }

        abstract Duration durationOf(TestIdentifier test);

        abstract boolean canAdd(PartitionBatch result);

    }

    private class HistoryIterator extends PartitionIterator {

        HistoryIterator(TestRequest request) {
            super(request);
            pending = initialQueue();
        }

        @Override
        Duration durationOf(TestIdentifier test) {
            // Falls back to the history median for an unknown test, and to zero when the history
            // has no median.
            return history.durationOf(test)
                .orElseGet(
                    (Supplier<Duration> & Serializable) () -> history.median()
                        .orElse(Duration.ZERO));
        }

        @Override
        boolean canAdd(PartitionBatch result) {
            // Stays true until every test is in the batch, so this strategy yields exactly one
            // partition.
            return result.tests.size() < testIds.size();
        }

        private Queue<TestIdentifier> initialQueue() {
            // Duration order is used only when a median exists; otherwise the order is random.
            return history.median()
                .map((Function<Duration, Queue<TestIdentifier>> & Serializable) duration -> sortedQueue())
                .orElseGet((Supplier<Queue<TestIdentifier>> & Serializable) this::shuffledQueue);
        }

    }

    private class FixedSizeIterator extends PartitionIterator {

        private final int batchSize;

        FixedSizeIterator(TestRequest request) {
            super(request);
            // Takes the smaller of the cap and the configured size: a cap of 3 with a size of 10
            // gives batches of 3 tests.
            this.batchSize = maxPartitionSize
                .map((Function<Long, Integer> & Serializable) l -> (int) Math.min(l, unknownHistoryPartitionSize))
                .orElse(unknownHistoryPartitionSize);
            pending = shuffledQueue();
        }

        @Override
        Duration durationOf(TestIdentifier test) {
            // Every test counts as zero, so batches are bounded only by count and each reports a
            // zero duration.
            return Duration.ZERO;
        }

        @Override
        boolean canAdd(PartitionBatch result) {
            return result.tests.size() < batchSize;
        }

    }

    private class MedianIterator extends PartitionIterator {

        private final Duration targetDuration;
        private final Duration medianDuration;

        MedianIterator(TestRequest request, Duration median) {
            super(request);
            // This can run before the fields below are set, because it reads only request, which
            // the super constructor has already set.
            this.targetDuration = resolveTargetDuration();
            this.medianDuration = median;
            this.pending = sortedQueue();
        }

        private Duration resolveTargetDuration() {
            return Optional.ofNullable(request.getPartitioning().getTargetDuration())
                .filter((Predicate<Duration> & Serializable) duration -> duration.toMillis() > 0)
                .orElse(DEFAULT_DURATION);
        }

        @Override
        Duration durationOf(TestIdentifier test) {
            // Tests with no history count as the median, so they neither dominate nor vanish from
            // a batch.
            return history.durationOf(test).orElse(medianDuration);
        }

        @Override
        boolean canAdd(PartitionBatch result) {
            // Both limits must hold: the test count stays under the cap, if any, and the running
            // duration stays shorter than the target, as judged by Durations.isShorterThan.
            return (maxPartitionSize.map((Function<Long, Boolean> & Serializable) l -> result.tests.size() < l).orElse(true))
                && Durations.isShorterThan(result.duration, targetDuration);
        }

    }

    private static class PartitionBatch {

        /**
         * Insertion order is kept, so tests go into the ExecutionRequest in the order they were
         * taken.
         */
        final Set<TestIdentifier> tests = new LinkedHashSet<>();
        Duration duration = Duration.ZERO;

    }

}
