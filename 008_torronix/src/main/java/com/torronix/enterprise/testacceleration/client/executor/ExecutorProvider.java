package com.torronix.enterprise.testacceleration.client.executor;

/**
 * A source of test executors for an execution: the broker's remote agents, or local JVMs.
 */
public interface ExecutorProvider {

    /**
     * Told when an executor is ready for a session, and of failures: one of an executor (onFailure)
     * or one of the provider itself, e.g. its broker connection (onError).
     */
    interface ExecutorProviderListener {

        void onExecutorReady(TestExecutor executor);

        void onFailure(Throwable failure);

        void onError(Throwable cause);

    }

}
