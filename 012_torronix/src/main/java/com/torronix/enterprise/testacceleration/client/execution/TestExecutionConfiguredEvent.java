/*
 * Carries the execution spec a test task settled on to listeners, which receive it unchanged
 * through onTestExecutionConfigured.
 */
package com.torronix.enterprise.testacceleration.client.execution;

/**
 * A test task's execution is configured.
 */
public final class TestExecutionConfiguredEvent {

    private final TestExecutionSpec execution;

    public TestExecutionConfiguredEvent(TestExecutionSpec execution) {
        this.execution = execution;
    }

    public TestExecutionSpec execution() {
        return execution;
    }
}
