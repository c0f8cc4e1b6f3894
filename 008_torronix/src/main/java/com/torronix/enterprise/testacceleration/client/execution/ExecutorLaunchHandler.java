/*
 * Execution-chain step that sets up test executors and progress reporting for the rest of the
 * chain. It builds a progress tracker sized to the total test count and an event reporter on top
 * of it. It then asks the providers for an executor session whose started and failure callbacks go
 * to those two objects, and runs the next handlers with all three placed in the context.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testacceleration.client.executor.ExecutorListener;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorProvider;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorProviders;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorSession;
import com.torronix.enterprise.testacceleration.client.executor.TestExecutor;

import java.time.Clock;

public final class ExecutorLaunchHandler extends AbstractExecutionHandler {

    private final ExecutorProviders providers;
    private final ExecutorListener listener;
    private final Clock clock;

    public ExecutorLaunchHandler(ExecutorProviders executorProviders,
                                 ExecutorListener executorListener,
                                 Clock clock,
                                 ExecutionHandler next) {
        super(next);
        this.providers = executorProviders;
        this.listener = executorListener;
        this.clock = clock;
    }

    @Override
    public void execute(ExecutionContext context) throws InterruptedException {
        ProgressTracker progressTracker = new ProgressTracker(context.getTotalTests());
        ExecutionEventReporter eventReporter = new ExecutionEventReporter(progressTracker, listener, clock);
        // The provider listener is built before the session is created, since executors report
        // start and failure through it.
        ExecutorSession executorSession = providers.createExecutor(context.getOptions(), listener,
                createExecutorListener(eventReporter, progressTracker)
        );
        listener.started(clock.instant());
        // The session is closed when the tracker stops and again in finally, so it is closed even
        // if the runner throws before tracking ends.
        progressTracker.onStop(executorSession::close);
        try {
            ExecutionContext executionContext = context.withProgressTracker(progressTracker)
                    .withEventReporter(eventReporter)
                    .withExecutor(executorSession);
            ExecutionRunner.run(executionContext);
        } finally {
            executorSession.close();
        }
    }

    private static ExecutorProvider.ExecutorProviderListener createExecutorListener(ExecutionEventReporter eventReporter,
                                                                                    ProgressTracker progressTracker) {
        return new ExecutorProvider.ExecutorProviderListener() {

            @Override
            public void onStarted(TestExecutor executor) {
                eventReporter.onExecutorStarted(executor);
            }

            @Override
            public void onFailure(Throwable failure) {
                // Executor failures are handed to the tracker rather than thrown from this
                // callback.
                progressTracker.reportFailure(failure);
            }

        };
    }

}
