package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testacceleration.client.executor.TestExecutor;

import java.util.Optional;

/**
 * The executors ready for a session: taken by the pool (empty once the execution is over), given back
 * when their session completed, and asked for again when partitions go back to the queue.
 */
interface TestExecutorQueue {

    Optional<TestExecutor> take() throws InterruptedException;

    void returnExecutor(TestExecutor executor);

    void requestExecutors(int count);

}
