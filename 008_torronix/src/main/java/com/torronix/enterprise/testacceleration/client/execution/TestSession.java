/*
 * Contract for a pooled session. execute hands a partition and its listener to the session and
 * returns a future. The other methods report the session's test and partition counts, running
 * weight, start and last-use times, and whether it can be reused.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testacceleration.client.executor.ExecutorListener;
import com.torronix.enterprise.testacceleration.client.executor.TestPartition;

import java.time.Instant;
import java.util.concurrent.CompletableFuture;

/**
 * An open session of the pool that runs partitions one after the other.
 */
interface TestSession {

    CompletableFuture<?> execute(TestPartition partition, ExecutorListener listener);

    int totalTestCount();

    boolean isRemote();

    long partitionCount();

    Instant getStartTime();

    long getRunningWeight();

    int getExecutionCount();

    boolean isReusable();

    Instant getLastUsed();

}
