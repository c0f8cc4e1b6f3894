/*
 * Holds one partition's run in a session on an agent: the session id, partition and agent given to
 * create, a RequestHandler built around this execution and the listener, and a completion future.
 * The test id is derived from the partition id on each call. The future starts empty here and is
 * completed outside this class.
 */
package com.torronix.enterprise.testacceleration.client.model;

import com.torronix.enterprise.testacceleration.client.agent.AgentDescriptor;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorListener;
import com.torronix.enterprise.testacceleration.client.executor.RequestHandler;
import com.torronix.enterprise.testacceleration.client.executor.TestPartition;
import com.torronix.enterprise.testacceleration.client.executor.event.TestExecutionResult;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.SessionId;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestId;

import java.util.concurrent.CompletableFuture;

/**
 * One partition running in a session on an agent: the test the execution is reported as, where its
 * reports go, and its result once it ends.
 */
public final class TestExecution {

    private final SessionId sessionId;
    private final TestPartition partition;
    private final AgentDescriptor agent;
    private final RequestHandler requestHandler;
    private final CompletableFuture<TestExecutionResult> completion = new CompletableFuture<>();

    private TestExecution(SessionId sessionId, TestPartition partition, AgentDescriptor agent, ExecutorListener listener) {
        this.sessionId = sessionId;
        this.partition = partition;
        this.agent = agent;
        // Assigned last, after the other fields are set, since the handler is given this instance
        // while it is still being constructed.
        this.requestHandler = new RequestHandler(this, listener);
    }

    public static TestExecution create(SessionId sessionId, TestPartition partition, AgentDescriptor agent, ExecutorListener listener) {
        return new TestExecution(sessionId, partition, agent, listener);
    }

    /**
     * The test a partition's execution is reported as; the launcher names it in its requests.
     */
    public static TestId testIdOf(int partitionId) {
        // Partition 3 gives "partition-3"; the same id always gives an equal test id, so getTestId
        // and this method agree.
        return TestId.of("partition-" + partitionId);
    }

    public SessionId getSessionId() {
        return sessionId;
    }

    public TestPartition getPartition() {
        return partition;
    }

    public int getPartitionIndex() {
        return partition.getId();
    }

    public AgentDescriptor getAgent() {
        return agent;
    }

    public TestId getTestId() {
        return testIdOf(partition.getId());
    }

    public RequestHandler requestHandler() {
        return requestHandler;
    }

    /**
     * Returns the same future on every call, so all callers see one result.
     */
    public CompletableFuture<TestExecutionResult> completion() {
        return completion;
    }

}
