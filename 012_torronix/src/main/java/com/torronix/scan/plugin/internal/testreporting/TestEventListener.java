/*
 * Defines the callbacks test acceleration makes into the scan for a test task: selection, task and
 * distribution configuration, discovery, executor assignment, file transfers, remote requests,
 * plan verification and rescheduling. The scan's implementation reaches callers through
 * BuildState.testEvents, which ScanPluginServices exposes and which is null when there is no scan.
 */
package com.torronix.scan.plugin.internal.testreporting;

import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * What test acceleration tells the scan of a test task, each call naming the task by its build
 * path, task path and id; only plain values cross, so the listener can live in another class
 * loader than the caller.
 */
public interface TestEventListener {

    void onTestSelectionStarted(String buildPath, String taskPath, long taskId, String selectionMode);

    void onTestSelectionFinishedSuccessfully(String buildPath, String taskPath, long taskId, Map<String, Integer> selectedTestClasses, Map<String, Integer> notSelectedTestClasses, Map<String, Duration> notSelectedTestClassDurations, Optional<String> selectionProfile);

    void onTestSelectionFinishedWithFailure(String buildPath, String taskPath, long taskId, String failureType, Throwable failure, Optional<String> selectionProfile);

    void onTestTaskConfiguration(String buildPath, String taskPath, long taskId, int maxParallelForks, int forkEvery);

    /**
     * maxRemoteExecutors is a boxed Integer, unlike maxLocalExecutors, so callers can pass null
     * for it; waitTimeout is a bare long with no unit attached.
     */
    void onTestDistributionConfigured(String buildPath, String taskPath, long taskId, int maxLocalExecutors, Integer maxRemoteExecutors, boolean remoteExecutionPreferred, long waitTimeout, boolean retryInSameJvm, Set<String> requirements);

    void onTestDiscoveryStarted(String buildPath, String taskPath, long taskId);

    void onTestDiscoveryFinished(String buildPath, String taskPath, long taskId);

    /**
     * Name, hostname, poolId and isRemote describe the executor, and the same four values appear
     * again on both output-transfer calls.
     */
    void onExecutorAssigned(String buildPath, String taskPath, long taskId, String name, String hostname, String poolId, boolean isRemote);

    /**
     * Transfer calls carry their own Instant rather than leaving the listener to read a clock, and
     * the matching finished call adds the size.
     */
    void onInputFileTransferStarted(String buildPath, String taskPath, long taskId, Instant instant, Path filePath);

    void onInputFileTransferFinished(String buildPath, String taskPath, long taskId, Instant instant, Path filePath, long size);

    void onOutputFileTransferStarted(String buildPath, String taskPath, long taskId, Instant instant, Path filePath, String name, String hostname, String poolId, boolean isRemote);

    void onOutputFileTransferFinished(String buildPath, String taskPath, long taskId, Instant instant, Path filePath, long size, String name, String hostname, String poolId, boolean isRemote);

    void onRemoteExecutorsRequested(String buildPath, String taskPath, long taskId, int compatibleExecutors);

    void onTestPlanVerificationFinished(String buildPath, String taskPath, long taskId, Map<String, Set<String>> classNamesByRestriction);

    void onTestPartitionRescheduled(String buildPath, String taskPath, long taskId, Set<String> testDescriptorIds);
}
