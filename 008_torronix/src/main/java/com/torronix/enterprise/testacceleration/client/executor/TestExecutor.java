package com.torronix.enterprise.testacceleration.client.executor;

import com.torronix.enterprise.java.c.ThrowableUtils;
import com.torronix.enterprise.testacceleration.client.agent.AgentDescriptor;
import com.torronix.enterprise.testacceleration.client.executor.event.TestExecutionResult;
import com.torronix.enterprise.testacceleration.client.output.CoverageOutputHandler;
import com.torronix.enterprise.testdistribution.launcher.SessionListener;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.SessionId;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

/**
 * A test JVM, local or on a remote agent, that runs partitions in sessions: open a session, execute
 * partitions in it one at a time, close it (taking its output files).
 */
public interface TestExecutor {

    AgentDescriptor agentDescriptor();

    /**
     * A session this executor kept open from before, to be used instead of opening one.
     */
    default Optional<Session> getReusableSession() {
        return Optional.empty();
    }

    CompletableFuture<Boolean> openSession(SessionId sessionId, SessionListener listener);

    CompletableFuture<ExecutionOutcome> execute(SessionId sessionId, TestPartition partition, ExecutorListener listener);

    CompletableFuture<Boolean> closeSession(CoverageOutputHandler outputHandler);

    /**
     * Whether the executor was told to stop, so that it is stopped instead of reused once its
     * session has closed.
     */
    boolean isStopped();

    void stop();

    ShutdownHook cancel();

    boolean isAborted();

    interface Session {
        SessionId getSessionId();

        CompletableFuture<Boolean> getOpenFuture();
    }

    @FunctionalInterface
    interface ShutdownHook {
        void shutdown();
    }

    enum ExecutionOutcome {
        COMPLETE, INCOMPLETE, CANCELLED;

        /**
         * A partition that ran to its end is complete; one that stopped or failed recoverably is
         * incomplete (it runs again); an error fails the execution.
         */
        public static CompletableFuture<ExecutionOutcome> from(TestExecutionResult result) {
            switch (result.outcome().status()) {
                case PASSED:
                case FAILED:
                    return CompletableFuture.completedFuture(COMPLETE);
                case CANCELLED:
                    return CompletableFuture.completedFuture(CANCELLED);
                case ERROR:
                    return ThrowableUtils.failedFuture(result.getFailure());
                default:
                    return CompletableFuture.completedFuture(INCOMPLETE);
            }
        }
    }

}
