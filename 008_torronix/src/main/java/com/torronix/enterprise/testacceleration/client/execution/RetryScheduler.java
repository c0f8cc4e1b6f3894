/*
 * Decides whether a partition's failed tests get another run in a fresh partition. When retries
 * happen in the same JVM the no-op scheduler is used. Otherwise DefaultRetryScheduler, registered
 * as the progress tracker's retry listener, works in two phases. reschedule prepares a retry
 * partition holding only the failed ids and selectors and parks it under the original partition
 * id. The tracker's callback then either queues it through scheduleRetry or drops it through
 * discardRetry.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testacceleration.client.executor.TestPartition;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.RetryConfig;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestIdentifier;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestPlanEntry;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestSelector;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@FunctionalInterface
interface RetryScheduler {

    void reschedule(TestPartition originalPartition,
                    Set<TestIdentifier> retryIds,
                    Set<TestSelector> retrySelectors);

    /**
     * Used when retries run in the same JVM, so no separate retry partition is ever created.
     */
    RetryScheduler NO_OP = (partition, retryIds, retrySelectors) -> { /* do nothing */ };

    static RetryScheduler create(RetryConfig retryConfig,
                                 ProgressTracker progressTracker,
                                 PartitionQueue partitionQueue,
                                 PartitionIdProvider partitionIdProvider) {
        if (retryConfig.getRetryInSameJvm()) {
            return NO_OP;
        } else {
            return new DefaultRetryScheduler(retryConfig, progressTracker, partitionQueue, partitionIdProvider);
        }
    }

    class DefaultRetryScheduler implements ProgressTracker.RetryListener, RetryScheduler {

        private static final Logger LOG = LoggerFactory.getLogger(RetryScheduler.class);

        private final RetryConfig config;
        private final ProgressTracker progressTracker;
        private final PartitionQueue partitionQueue;
        private final PartitionIdProvider partitionIdProvider;
        /**
         * Holds at most one prepared retry per original partition id; a second reschedule for the
         * same id replaces the first.
         */
        private final Map<Integer, TestPartition> pendingRetries = new ConcurrentHashMap<>();

        DefaultRetryScheduler(RetryConfig retryConfig,
                              ProgressTracker progressTracker,
                              PartitionQueue partitionQueue,
                              PartitionIdProvider partitionIdProvider) {
            this.config = retryConfig;
            // Keeps the tracker returned by withRetryListener, through which this scheduler
            // receives its scheduleRetry and discardRetry calls.
            this.progressTracker = progressTracker.withRetryListener(this);
            this.partitionQueue = partitionQueue;
            this.partitionIdProvider = partitionIdProvider;
        }

        @Override
        public void reschedule(TestPartition originalPartition,
                               Set<TestIdentifier> retryIds,
                               Set<TestSelector> retrySelectors) {
            final int maxFailures = config.getMaxFailures();
            // A maxFailures of zero or less disables this check; otherwise too many failures skip
            // the retry, e.g. maxFailures 3 with 5 failed tests returns early, while 3 failed
            // tests go on.
            if (maxFailures > 0 && maxFailures < retryIds.size()) {
                LOG.debug("Skipping retry of partition={} as maxFailures={} < failedTests={}",
                    originalPartition.getId(), maxFailures, retryIds.size());
                return;
            }

            // The count grows along a chain of retries: an original partition at 0 gives 1; with
            // maxRetries 2, a partition already retried twice would give 3 and is not retried.
            final int retryCount = originalPartition.getRetryCount() + 1;
            if (retryCount > config.getMaxRetries()) {
                LOG.debug("Reached maxRetry count of {} for partition: {}", config.getMaxRetries(), originalPartition.getId());
                return;
            }

            // The retry gets a fresh id and keeps a link to the original id. It reuses the
            // original plan with its entries replaced by one entry of only the failed ids and
            // selectors.
            final TestPartition retryPartition = TestPartition.createRetry(
                partitionIdProvider.nextId(),
                originalPartition.getId(),
                originalPartition.getTestPlan().withTestPlan(
                    TestPlanEntry.validWithRetry(retryIds, retrySelectors)
                ),
                retryCount
            );

            LOG.debug("Preparing retry of partition={} as retryPartition={} failedTests={}",
                originalPartition.getId(), retryPartition.getId(), retryIds.size()
            );

            // Only parked here; nothing runs until the tracker calls scheduleRetry for the
            // original partition.
            pendingRetries.put(originalPartition.getId(), retryPartition);
        }

        @Override
        public void scheduleRetry(TestPartition partition) {
            // Uses remove rather than get, so a parked retry is queued at most once and a later
            // call for the same partition does nothing.
            TestPartition retryPartition = pendingRetries.remove(partition.getId());
            if (retryPartition != null) {
                LOG.debug("Scheduling retry of partition={} as retryPartition={}", partition.getId(), retryPartition.getId());
                // The tracker registers the retry partition before the queue can hand it out.
                progressTracker.addRetry(retryPartition);
                partitionQueue.addPartitions(Collections.singleton(retryPartition));
            }
        }

        @Override
        public void discardRetry(TestPartition partition) {
            // Drops the parked retry without queuing it; a missing entry is ignored.
            TestPartition retryPartition = pendingRetries.remove(partition.getId());
            if (retryPartition != null) {
                LOG.debug("Discarding retry of partition={} as retryPartition={} was rescheduled", partition.getId(), retryPartition.getId());
            }
        }

    }

}
