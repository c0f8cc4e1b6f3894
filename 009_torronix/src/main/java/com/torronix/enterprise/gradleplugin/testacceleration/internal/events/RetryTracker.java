/*
 * Follows partition and test-result events to report whether selection picked zero tests and
 * whether every failure seen in a run was later cleared by a pass. Failures are added to or
 * removed from the current partition's set and its parent's set. The maps and flags are
 * unsynchronized, so the callbacks must not run concurrently.
 */
package com.torronix.enterprise.gradleplugin.testacceleration.internal.events;

import com.torronix.enterprise.testacceleration.client.listener.NoOpEventListener;
import com.torronix.enterprise.testacceleration.client.session.ExecutionContext;
import com.torronix.enterprise.testacceleration.client.executor.event.PartitionFinishedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.PartitionStartedEvent;
import com.torronix.enterprise.testacceleration.client.selection.SelectionFinishedEvent;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestFinishedMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestIdentifier;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestResult;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Tracks the status of test retries with GE acceleration
 */
public class RetryTracker extends NoOpEventListener {
    /**
     * Links a retry partition's number to the number of the partition it was retried from. Each
     * entry lives only from that partition's start to its finish.
     */
    private final Map<Integer, Integer> parentPartitions = new HashMap<>();
    private boolean emptySelection;
    /**
     * Set by the first failure and never reset, so isRetryComplete stays false for a run in which
     * nothing failed.
     */
    private boolean sawFailure = false;
    private final Map<Integer, Set<TestIdentifier>> failedTestsByPartition = new HashMap<>();

    @Override
    public void onSelectionFinished(SelectionFinishedEvent event) {
        // A null selection result leaves the flag false, and each new event overwrites the
        // previous value.
        emptySelection = event.getSelectionResult() != null && event.getSelectionResult().getTestCount() == 0;
    }

    @Override
    public void onPartitionStarted(ExecutionContext execution, PartitionStartedEvent e) {
        int partitionNum = e.getPartitionNumber();
        // Replaces any earlier set for the same number, which drops failures recorded under it.
        failedTestsByPartition.put(partitionNum, new HashSet<>());
        e.getParentPartitionNumber().ifPresent((Consumer<Integer> & Serializable) partitionNum1 ->
            parentPartitions.put(partitionNum, partitionNum1));
    }

    @Override
    public void onPartitionFinished(ExecutionContext execution, PartitionFinishedEvent e) {
        // Takes the number from the execution context, whereas onPartitionStarted takes it from
        // the event.
        int partitionNum = execution.getPartitionNumber();
        parentPartitions.remove(partitionNum);
        Set<TestIdentifier> failed = failedTestsByPartition.get(partitionNum);
        if (failed != null && failed.isEmpty()) {
            failedTestsByPartition.remove(partitionNum);
        }
    }

    @Override
    public void onTestFinished(ExecutionContext execution, TestFinishedMessage e) {
        if (e.getTestResult().getStatus() == TestResult.Status.FAILED) {
            recordFailure(execution.getPartitionNumber(), execution.getTestIdentifier(e.getTestId()));
        } else if (e.getTestResult().getStatus() == TestResult.Status.SUCCESSFUL) {
            recordPass(execution.getPartitionNumber(), execution.getTestIdentifier(e.getTestId()));
        }
    }

    private void recordFailure(int partitionId, TestIdentifier testId) {
        sawFailure = true;
        // onPartitionStarted must already have run for this partition, since the set is fetched
        // without a null check.
        failedTestsByPartition.get(partitionId).add(testId);
        removeFromParent(partitionId, testId);
    }

    // a test that ran again in a retry partition no longer counts as failed
    // in the partition it was retried from
    private void removeFromParent(int partitionId, TestIdentifier testId) {
        Optional.ofNullable(parentPartitions.get(partitionId)).ifPresent((Consumer<Integer> & Serializable) parentId -> {
            Set<TestIdentifier> failedInParent = failedTestsByPartition.get(parentId);
            if (failedInParent != null) {
                failedInParent.remove(testId);
                if (failedInParent.isEmpty()) {
                    failedTestsByPartition.remove(parentId);
                }
            }
        });
    }

    private void recordPass(int partitionId, TestIdentifier testId) {
        failedTestsByPartition.get(partitionId).remove(testId);
        removeFromParent(partitionId, testId);
    }

    /**
     * Example: partition 1 fails test A, giving {A}. Retry partition 2, whose parent is 1, passes
     * A, which removes A from 2's set and from 1's set, and 1's now-empty entry is dropped. When 2
     * finishes, its empty entry goes too, so the map is empty and this returns true.
     */
    public boolean isRetryComplete() {
        return sawFailure && failedTestsByPartition.isEmpty();
    }

    public boolean hasNoTests() {
        return emptySelection;
    }
}
