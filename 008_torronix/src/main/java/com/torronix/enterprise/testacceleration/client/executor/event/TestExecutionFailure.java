package com.torronix.enterprise.testacceleration.client.executor.event;

import com.torronix.enterprise.testacceleration.client.agent.AgentDescriptor;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.SerializedFailure;

/**
 * A failure an agent reported for a session or a partition, with the agent's failure as the cause.
 */
public final class TestExecutionFailure extends RuntimeException {

    private TestExecutionFailure(String message, Throwable cause) {
        super(message, cause);
    }

    public static TestExecutionFailure from(AgentDescriptor agent, SerializedFailure failure, SerializedFailure.FailureFactory failureFactory) {
        return new TestExecutionFailure("Test execution failed on " + agent.getDisplayName() + ": " + failure, failure.convert(failureFactory));
    }

}
