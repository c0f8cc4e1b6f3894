/*
 * Counts live Ratpack executions and uses the count to log how shutdown drains them. Every
 * execution increments the counter in init and decrements it when it completes. After onStop sets
 * STOPPING, completions log the remaining count, and the one that leaves a single execution moves
 * the state to STOPPED and completes the drained promise. The ordering in define places the
 * tracker's stop after tracked services and before the other services.
 */
package com.torronix.ratpack.shutdown;

import com.google.inject.Singleton;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ratpack.exec.ExecInitializer;
import ratpack.exec.Execution;
import ratpack.exec.util.Promised;
import ratpack.func.Predicate;
import ratpack.service.Service;
import ratpack.service.ServiceDependencies;
import ratpack.service.ServiceDependenciesSpec;
import ratpack.service.StopEvent;

@Singleton
public final class ExecutionTracker implements ExecInitializer, Service, ServiceDependencies {

    private static final Logger logger = LoggerFactory.getLogger(ExecutionTracker.class);

    /**
     * Completed at most once, guarded by the compareAndSet from STOPPING to STOPPED.
     */
    private final Promised<Void> drained = new Promised<>();
    private final AtomicInteger activeExecutions = new AtomicInteger();
    private final AtomicReference<ExecutionState> state = new AtomicReference<>(ExecutionState.RUNNING);

    private enum ExecutionState {
        RUNNING,
        STOPPING,
        STOPPED
    }

    @Override
    public void init(Execution execution) {
        activeExecutions.incrementAndGet();
        // Executions that start during STOPPING are still counted and logged, so they delay the
        // drain.
        if(state.get() == ExecutionState.STOPPING) {
            logger.info("New execution started while stopping");
        }
        execution.onComplete(() -> {
            int count = activeExecutions.decrementAndGet();
            if (state.get() == ExecutionState.STOPPING) {
                // A count of one left is treated as drained, the same threshold onStop uses. E.g.
                // with 3 counted at stop, the first completion leaves 2 and logs one waiting, and
                // the second leaves 1 and drains.
                if(count == 1) {
                    // compareAndSet lets only one completion succeed the promise even if two of
                    // them see a count of one.
                    if(state.compareAndSet(ExecutionState.STOPPING, ExecutionState.STOPPED)) {
                        drained.success(null);
                    }
                } else {
                    logger.info("Waiting for {} executions to complete", count - 1);
                }
            }
        });
    }

    @Override
    public void onStop(StopEvent event) throws Exception {
        // STOPPING is set before the count is read, so a completion running concurrently sees the
        // new state.
        state.set(ExecutionState.STOPPING);
        int count = activeExecutions.get();
        if (count > 1) {
            logger.info("Waiting for {} executions to complete", count - 1);
            // onStop returns without blocking; this subscription only logs once drained completes.
            drained.promise().then(v -> logger.info("Executions completed."));
        } else {
            // With one execution or none, nothing is waited for: the state goes straight to
            // STOPPED and drained is never completed.
            state.set(ExecutionState.STOPPED);
        }
    }

    /**
     * Ratpack stops dependents before their dependencies, so these rules stop tracked services
     * first, then the tracker, then the remaining services.
     */
    @Override
    public void define(ServiceDependenciesSpec spec) throws Exception {
        // The tracker depends on every other service except itself and tracked services
        spec.dependsOn(ExecutionTracker.class, Predicate.TRUE, Object.class, s -> (s.getClass() != ExecutionTracker.class && !TrackedService.class.isInstance(s)));

        // Ensure that tracked services are stopped first
        spec.dependsOn(TrackedService.class, ExecutionTracker.class);
    }
}
