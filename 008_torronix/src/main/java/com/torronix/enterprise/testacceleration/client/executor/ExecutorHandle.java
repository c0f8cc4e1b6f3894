package com.torronix.enterprise.testacceleration.client.executor;

/**
 * The executors a provider started for an execution: whether they can still come, and their end.
 */
public interface ExecutorHandle {

    boolean isActive();

    void cancel();

}
