package com.torronix.enterprise.testacceleration.client.execution;

/**
 * Runs the tests of an execution context to their end.
 */
public interface TestExecutor {

    void execute(ExecutionContext context) throws InterruptedException;

}
