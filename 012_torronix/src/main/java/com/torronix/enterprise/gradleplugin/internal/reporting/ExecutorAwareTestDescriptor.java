package com.torronix.enterprise.gradleplugin.internal.reporting;

/**
 * A test descriptor that knows the executor its test ran on.
 */
public interface ExecutorAwareTestDescriptor {

    ExecutorDescriptor getExecutorDescriptor();
}
