/*
 * Wraps the descriptor of an executor given to a test task for onExecutorAssigned; the
 * descriptor's kind() is true for a remote executor.
 */
package com.torronix.enterprise.testacceleration.client.executor.event;

import com.torronix.enterprise.testacceleration.client.descriptor.TestExecutorDescriptor;

/**
 * An executor was assigned to a test task.
 */
public final class ExecutorAssignedEvent {

    private final TestExecutorDescriptor executor;

    public ExecutorAssignedEvent(TestExecutorDescriptor executor) {
        this.executor = executor;
    }

    public TestExecutorDescriptor executor() {
        return executor;
    }
}
