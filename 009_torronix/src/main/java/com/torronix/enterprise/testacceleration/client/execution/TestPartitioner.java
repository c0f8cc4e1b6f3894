/*
 * Splits a set of test ids into partitions, each turned into a Partition whose run spec is
 * restricted to those tests. The partitioner is configured in place with a max partition size and
 * an execution history, then createIterator picks a strategy. If a single executor runs the tests
 * and they fit the size limit, all of them go into one partition. Otherwise tests are packed
 * against a time budget when the history has a median, or cut into fixed-size chunks when it does
 * not. Partitions are built lazily, one per next() call, by draining the iterator's queue of test
 * ids.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testacceleration.client.executor.Partition;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestId;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestRestriction;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestRunSpec;
import com.torronix.enterprise.util.time.Durations;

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

public final class TestPartitioner {
    /**
     * Fallback time budget per partition in the median strategy, used when no positive partition
     * duration is configured.
     */
    private static final Duration DEFAULT_MEDIAN_DURATION = Duration.ofSeconds(5);
    private final PartitionIdProvider partitionIdProvider;
    /**
     * Chunk size for the fixed-size strategy; a null argument becomes 1, giving one test per
     * partition.
     */
    private final int unknownHistoryPartitionSize;

    private final Set<TestId> testIds;
    /**
     * Empty means no limit on tests per partition; null and non-positive values are both mapped to
     * empty.
     */
    private Optional<Long> maxPartitionSize = Optional.empty();
    private ExecutionHistory history = ExecutionHistory.empty();

    private TestPartitioner(Set<TestId> testIds, PartitionIdProvider partitionIdProvider, Integer unknownHistoryPartitionSize) {
        this.testIds = testIds;
        this.partitionIdProvider = partitionIdProvider;
        this.unknownHistoryPartitionSize = unknownHistoryPartitionSize == null ? 1 : unknownHistoryPartitionSize;
    }

    static TestPartitioner create(Set<TestId> testIds, PartitionIdProvider partitionIdProvider, Integer unknownHistoryPartitionSize) {
        return new TestPartitioner(testIds, partitionIdProvider, unknownHistoryPartitionSize);
    }

    /**
     * Changes this instance and returns it for chaining; createIterator reads the value when
     * choosing a strategy, so set it first. For example, 0 or -3 leave the size unlimited.
     */
    TestPartitioner withMaxPartitionSize(Long maxPartitionSize) {
        this.maxPartitionSize = Optional.ofNullable(maxPartitionSize)
                .filter(l -> l > 0);
        return this;
    }

    TestPartitioner withHistory(ExecutionHistory record) {
        this.history = record;
        return this;
    }

    Iterator<Partition> createIterator(TestExecutionRequest request) {
        // Example: remote disabled, 1 local executor and 40 tests with max size 50 yields a single
        // partition; with max size 30 it falls through to the multi-partition strategies.
        if (isSinglePartition(request) && fitsMaxPartitionSize()) {
            return new HistoryPartitionIterator(request);
        } else {
            return history.medianDuration().
                    map(duration -> (Iterator<Partition>) new MedianPartitionIterator(request, duration))
                    .orElseGet(() -> new FixedSizePartitionIterator(request));
        }
    }

    private boolean fitsMaxPartitionSize() {
        return maxPartitionSize.map(l -> testIds.size() <= l).orElse(true);
    }

    private static boolean isSinglePartition(TestExecutionRequest request) {
        Integer remote = request.getTestDistributionConfig().getRemoteExecutors();
        int local = request.getTestDistributionConfig().getLocalExecutors();

        if (request.getTestDistributionConfig().isRemoteEnabled()) {
            // With remote enabled, a null remote count is never treated as single, while local 1
            // plus remote 0, or 0 plus 1, is.
            return remote != null && (local + remote) == 1;
        } else {
            return local == 1;
        }
    }

    private abstract class PartitionIterator implements Iterator<Partition> {
        protected final TestExecutionRequest request;
        protected Queue<TestId> queue;

        PartitionIterator(TestExecutionRequest request) {
            this.request = request;
        }

        @Override
        public boolean hasNext() {
            return !queue.isEmpty();
        }

        @Override
        public Partition next() {
            return nextPartition();
        }

        /**
         * Restricts the run spec to exactly the tests drained for this partition, carrying over
         * the request's filters, retry config, configuration parameters and stack trace flag; the
         * id comes from the shared provider.
         */
        public Partition nextPartition() {
            PartitionBuilder partitionBuilder = buildPartition();
            TestRunSpec runSpec = TestRunSpec.create(
                    TestRestriction.valid(partitionBuilder.partition),
                    request.getDiscoverTestsCommand().getTestFilters(),
                    request.getRetryConfig(),
                    request.getDiscoverTestsCommand().getConfigurationParameters(),
                    request.isCaptureTrimmedStackTraces()
            );
            return Partition.create(partitionIdProvider.nextId(), partitionBuilder.partitionDuration, runSpec);
        }

        PartitionBuilder buildPartition() {
            PartitionBuilder partitionBuilder = new PartitionBuilder();

            // The do-while always takes at least one test, so a test whose estimate alone exceeds
            // the budget still gets its own partition; remove throws NoSuchElementException when
            // next is called on an empty queue.
            do {
                TestId testId = queue.remove();
                partitionBuilder.partition.add(testId);
                partitionBuilder.partitionDuration = partitionBuilder.partitionDuration.plus(estimateDuration(testId));
            } while (hasNext() && shouldContinue(partitionBuilder));
            return partitionBuilder;
        }

        Queue<TestId> createShuffledQueue() {
            List<TestId> result = new ArrayList<>(testIds);
            Collections.shuffle(result);
            return new ArrayDeque<>(result);
        }

        Queue<TestId> createDurationSortedQueue() {
            // Longest estimate first, so long tests are placed before short ones fill the
            // remaining room.
            Comparator<? super TestId> comparator = Comparator.comparing(this::estimateDuration).reversed();
            Queue<TestId> queue = new PriorityQueue<>(testIds.size(), comparator);
            queue.addAll(testIds);
            return queue;
        }

        abstract Duration estimateDuration(TestId test);

        abstract boolean shouldContinue(PartitionBuilder result);
    }

    private static class PartitionBuilder {
        final Set<TestId> partition = new LinkedHashSet<>();
        Duration partitionDuration = Duration.ZERO;
    }

    private class HistoryPartitionIterator extends PartitionIterator {
        HistoryPartitionIterator(TestExecutionRequest request) {
            super(request);
            this.queue = createInitialQueue();
        }

        @Override
        Duration estimateDuration(TestId test) {
            // Falls back to the history median and then to zero for tests without a recorded
            // duration.
            return history.durationOf(test)
                    .orElseGet(() -> history.medianDuration().orElse(Duration.ZERO));
        }

        @Override
        boolean shouldContinue(PartitionBuilder result) {
            // Keeps taking tests until every id is in this one partition.
            return result.partition.size() < testIds.size(); // single partition
        }

        private Queue<TestId> createInitialQueue() {
            return history.medianDuration()
                    .map(duration -> createDurationSortedQueue())
                    .orElseGet(this::createShuffledQueue);
        }
    }

    private class FixedSizePartitionIterator extends PartitionIterator {
        private final int fixedPartitionSize;

        FixedSizePartitionIterator(TestExecutionRequest request) {
            super(request);
            // The smaller of the max size and the configured chunk size, e.g. max 3 and chunk 10
            // give 3-test partitions; durations are not estimated, so every partition reports zero
            // duration.
            this.fixedPartitionSize = maxPartitionSize
                    .map(l -> (int) Math.min(l, unknownHistoryPartitionSize))
                    .orElse(unknownHistoryPartitionSize);
            this.queue = createShuffledQueue();
        }

        @Override
        Duration estimateDuration(TestId test) {
            return Duration.ZERO;
        }

        @Override
        boolean shouldContinue(PartitionBuilder result) {
            return result.partition.size() < fixedPartitionSize;
        }
    }

    private class MedianPartitionIterator extends PartitionIterator {
        private final Duration budget;
        private final Duration medianDuration;

        MedianPartitionIterator(TestExecutionRequest request, Duration median) {
            super(request);
            this.budget = computeBudget();
            this.medianDuration = median;
            // The queue is built last because sorting calls estimateDuration, which reads
            // medianDuration; sorting earlier would compare null estimates for tests without
            // history.
            this.queue = createDurationSortedQueue();
        }

        private Duration computeBudget() {
            return Optional.ofNullable(request.getTestDistributionConfig().getPartitionDuration())
                    .filter(duration -> duration.toMillis() > 0)
                    .orElse(DEFAULT_MEDIAN_DURATION);
        }

        @Override
        Duration estimateDuration(TestId test) {
            return history.durationOf(test).orElse(medianDuration);
        }

        @Override
        boolean shouldContinue(PartitionBuilder result) {
            // Stops at whichever limit comes first. For example, with a budget of 5s and a median
            // of 2s for tests without history, the total is 2s after one test and 4s after two;
            // the third brings it to 6s and ends the partition, so a partition can exceed the
            // budget by its last test.
            return maxPartitionSize.map(l -> result.partition.size() < l).orElse(true)
                    && Durations.isShorterThan(result.partitionDuration, budget);
        }
    }
}
