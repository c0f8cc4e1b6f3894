/*
 * Gives listeners an empty default handler for each acceleration event, so a subclass overrides
 * only the ones it needs. Selection, discovery and both kinds of file transfer come as started and
 * finished pairs, with the same event object passed for a transfer's start and end. The input
 * transfer handlers get only the event, while the output transfer handlers also receive the
 * TestExecutorDescriptor involved.
 */
package com.torronix.enterprise.testacceleration.client.listener;

import com.torronix.enterprise.testacceleration.client.descriptor.TestExecutorDescriptor;
import com.torronix.enterprise.testacceleration.client.execution.TestDiscoveryFinishedEvent;
import com.torronix.enterprise.testacceleration.client.execution.TestDiscoveryStartedEvent;
import com.torronix.enterprise.testacceleration.client.execution.TestExecutionConfiguredEvent;
import com.torronix.enterprise.testacceleration.client.execution.TestPlanVerificationFinishedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorAssignedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.FileTransferFinishedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.FileTransferStartedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.RemoteExecutorsRequestedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.TestPartitionRescheduledEvent;
import com.torronix.enterprise.testacceleration.client.selection.TestSelectionFinishedEvent;
import com.torronix.enterprise.testacceleration.client.selection.TestSelectionStartedEvent;

/**
 * A listener of a test task's acceleration that ignores every event it does not override.
 */
public abstract class TestAccelerationListenerAdapter {

    public void onTestSelectionStarted(TestSelectionStartedEvent event) {
    }

    /**
     * The event holds either a result or a failure type, and the other is null, so check result()
     * before using it.
     */
    public void onTestSelectionFinished(TestSelectionFinishedEvent event) {
    }

    /**
     * The spec's DistributionSettings may hold a null maxRemoteExecutors, meaning no remote limit.
     */
    public void onTestExecutionConfigured(TestExecutionConfiguredEvent event) {
    }

    public void onTestDiscoveryStarted(TestDiscoveryStartedEvent event) {
    }

    public void onTestDiscoveryFinished(TestDiscoveryFinishedEvent event) {
    }

    /**
     * On the descriptor, poolId() is empty when no pool was given.
     */
    public void onExecutorAssigned(ExecutorAssignedEvent event) {
    }

    public void onInputFileTransferStarted(FileTransferStartedEvent event) {
    }

    public void onInputFileTransferFinished(FileTransferFinishedEvent event) {
    }

    /**
     * The FileTransferStartedEvent's instant and path match those in the later finished event for
     * the same file.
     */
    public void onOutputFileTransferStarted(TestExecutorDescriptor executor, FileTransferStartedEvent event) {
    }

    public void onOutputFileTransferFinished(TestExecutorDescriptor executor, FileTransferFinishedEvent event) {
    }

    /**
     * The event carries the number of executors asked for.
     */
    public void onRemoteExecutorsRequested(RemoteExecutorsRequestedEvent event) {
    }

    public void onTestPartitionRescheduled(TestPartitionRescheduledEvent event) {
    }

    /**
     * Batches are keyed by NONE, LOCAL_ONLY or REMOTE_ONLY.
     */
    public void onTestPlanVerificationFinished(TestPlanVerificationFinishedEvent event) {
    }
}
