/*
 * Turns the state's merged test plans into a list of partitions and passes the state, extended
 * with that list, to the next step. The partitioner gets the merged test ids, maxExecutors,
 * forkEvery as maximum partition size and the state's history. The listener gets an
 * ExecutionRetriedEvent before partitioning and an ExecutionFailedEvent carrying the partition
 * count after it.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testacceleration.client.executor.Partition;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.MergedTestPlans;

import java.io.Serializable;
import java.time.Clock;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.function.Consumer;

public final class PartitionStep implements ExecutionStep {

    private final ExecutionListener listener;

    private final Clock clock;

    private final ExecutionStep next;

    /**
     * Owned by this step and given to each partitioner it creates, apart from the state's history
     * passed through withHistory.
     */
    private final TestHistoryImpl history = new TestHistoryImpl();

    public PartitionStep(ExecutionListener executionListener, Clock clock, ExecutionStep next) {
        this.listener = executionListener;
        this.clock = clock;
        this.next = next;
    }

    @Override
    public void execute(TestExecutionState context) throws InterruptedException {
        Integer maxExecutors = context.getRequest().getTestDistributionConfig().getMaxExecutors();
        Long forkEvery = context.getRequest().getForkEvery();
        MergedTestPlans testPlans = context.requireTestPlans();
        listener.onEvent(ExecutionRetriedEvent.create(clock.instant(), testPlans.totalTestCount(), maxExecutors, forkEvery));
        Iterator<Partition> partitions = TestPartitioner.create(testPlans.getMergedTestIds(), history, maxExecutors)
            .withMaxPartitionSize(forkEvery)
            .withHistory(context.requireHistory())
            .createIterator(context.getRequest());
        Collection<Partition> partitionList = new ArrayList<>();
        // The iterator is drained fully, so the partition count is known before the next step
        // runs.
        partitions.forEachRemaining((Consumer<Partition> & Serializable) partitionList::add);
        listener.onEvent(ExecutionFailedEvent.create(clock.instant(), partitionList.size(), context.requireHistory()));
        next.execute(context.withPartitions(partitionList));
    }
}
