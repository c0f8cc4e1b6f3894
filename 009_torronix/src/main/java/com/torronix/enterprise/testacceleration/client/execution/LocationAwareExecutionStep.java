/*
 * Splits the state's test plans by where they may run and hands each group, as a narrowed state,
 * to the next step. A plan is remote-only if it requires remote execution, else local-only if it
 * requires local execution, else unrestricted. All groups are checked against executor limits and
 * reported to the listener before anything runs. Unrestricted plans run first on the calling
 * thread, and a single remaining group also runs there. Local-only and remote-only together run in
 * parallel on a pool, where a failure in one task shuts the pool down so the other is interrupted.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.common.concurrent.ExecutionExceptions;
import com.torronix.enterprise.common.concurrent.ExecutorServices;
import com.torronix.enterprise.common.functional.Functions;
import com.torronix.enterprise.common.lang.Preconditions;
import com.torronix.enterprise.common.lang.Throwables;
import com.torronix.enterprise.testacceleration.client.api.TestAccelerationException;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorDescriptor;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.MergedTestPlans;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestPlan;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestRequirement;

import java.io.Serializable;
import java.time.Clock;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocationAwareExecutionStep implements ExecutionStep {

    private static final Logger log = LoggerFactory.getLogger(LocationAwareExecutionStep.class);

    private final ExecutionListener listener;

    private final Clock clock;

    private final ExecutionStep next;

    public LocationAwareExecutionStep(ExecutionListener listener, Clock clock, ExecutionStep next) {
        this.listener = listener;
        this.clock = clock;
        this.next = next;
    }

    @Override
    public void execute(TestExecutionState context) throws InterruptedException {
        executeGrouped(context);
    }

    private void executeGrouped(TestExecutionState context) throws InterruptedException {
        // Example: plan A requires remote and local execution, B requires local, C neither; the
        // map becomes REMOTE_ONLY=[A], LOCAL_ONLY=[B], NONE=[C].
        Map<Restriction, List<TestPlan>> testPlanMap = context.requireTestPlans()
            .getTestPlans()
            .stream()
            .collect(Collectors.groupingBy(
                (Function<TestPlan, Restriction> & Serializable) LocationAwareExecutionStep::restrictionOf,
                Collectors.mapping(Function.identity(), Collectors.toList())
            ));

        // Every group is validated up front, so a bad limit fails before even the unrestricted
        // plans start.
        validateAndNotify(context, testPlanMap);

        if (testPlanMap.containsKey(Restriction.NONE)) {
            TestExecutionState context1 = restrictedContext(context, MergedTestPlans.create(testPlanMap.get(Restriction.NONE)));
            // Removing the unrestricted group leaves only LOCAL_ONLY and REMOTE_ONLY keys, which
            // the size check below and the entry overload of restrictedContext rely on.
            testPlanMap.remove(Restriction.NONE);
            next.execute(context1);
        }

        if (testPlanMap.isEmpty()) {
            return;
        }

        executeRestricted(context, testPlanMap);
    }

    private static TestExecutionState restrictedContext(TestExecutionState context1, MergedTestPlans mergedTestPlans) {
        return context1.withTestPlans(mergedTestPlans)
            .withRequest(context1.requireHistory().restrictTo(mergedTestPlans.getMergedTestIds()));
    }

    private void validateAndNotify(TestExecutionState context, Map<Restriction, List<TestPlan>> testPlanMap) {
        testPlanMap.keySet().forEach((Consumer<Restriction> & Serializable) restriction -> validate(context, restriction));
        listener.onEvent(PlanRestrictions.create(clock.instant(), testPlanMap));
    }

    /**
     * A descriptor is built for each group. Local-only fails when no local executors are allowed;
     * remote-only fails only when the remote limit is explicitly 0, so a null limit passes.
     */
    private static void validate(TestExecutionState context, Restriction restriction) {
        ExecutorDescriptor executors = context.buildExecutorDescriptor();
        switch (restriction) {
            case LOCAL_ONLY:
                if (executors.getMaxLocalExecutors() == 0) {
                    throw new TestAccelerationException("Found tests with localOnly restriction, but has maxLocalExecutors=0.");
                }
                break;
            case REMOTE_ONLY:
                if (executors.getMaxRemoteExecutors() != null && executors.getMaxRemoteExecutors() == 0) {
                    throw new TestAccelerationException("Found tests with remoteOnly restriction, but has maxRemoteExecutors=0.");
                }
                break;
            case NONE:
                break;
            default:
                throw new IllegalStateException("Unknown restriction: " + restriction);
        }
    }

    private void executeRestricted(TestExecutionState context, Map<Restriction, List<TestPlan>> testPlanMap) throws InterruptedException {
        // A single restricted group has nothing to overlap with, so it runs on the calling thread
        // without a pool.
        if (testPlanMap.size() == 1) {
            next.execute(restrictedContext(context, testPlanMap.entrySet().iterator().next()));
        } else {
            executeConcurrently(context, testPlanMap);
        }
    }

    private void executeConcurrently(
        TestExecutionState context,
        Map<Restriction, List<TestPlan>> testPlanMap
    ) throws InterruptedException {
        // The map now holds exactly LOCAL_ONLY and REMOTE_ONLY, so each group gets one thread.
        ExecutorService executor = ExecutorServices.newFixedThreadPool(testPlanMap.size(), "LocationAwareExecutionStep-%s");
        try {
            List<CompletableFuture<Boolean>> tasks = testPlanMap.entrySet().stream()
                .map((Function<Map.Entry<Restriction, List<TestPlan>>, TestExecutionState> & Serializable) e -> restrictedContext(context, e))
                .map((Function<TestExecutionState, Supplier<Boolean>> & Serializable) state -> createTask(state, executor))
                .map((Function<Supplier<Boolean>, CompletableFuture<Boolean>> & Serializable) task -> CompletableFuture.supplyAsync(task, executor))
                .collect(Collectors.toList());

            // Throws ExecutionException if either task threw a non-interrupt error; returns
            // normally only once both tasks have returned their interrupted flag.
            CompletableFuture.allOf(tasks.toArray(new CompletableFuture<?>[0]))
                .get();

            // Tasks turn an InterruptedException into a true result, so the interruption is raised
            // again here after both have finished.
            if (anyInterrupted(tasks)) {
                throw new InterruptedException();
            }
        } catch (ExecutionException e) {
            throw TestAccelerationException.wrap(ExecutionExceptions.unwrap(e));
        } finally {
            // The pool is shut down on every exit path; the 30-second wait lets a task interrupted
            // by its sibling's failure wind down, and awaitTermination can itself throw
            // InterruptedException.
            shutdownQuietly(executor);
            if(!executor.awaitTermination(30, TimeUnit.SECONDS)) {
                log.warn("Executor service did not terminate in time.");
            }
        }
    }

    /**
     * Only LOCAL_ONLY and REMOTE_ONLY entries reach this overload; the final request is the
     * context's original request marked local-only or remote-only.
     */
    private static TestExecutionState restrictedContext(TestExecutionState context, Map.Entry<Restriction, List<TestPlan>> entry) {
        TestExecutionRequest request;
        switch (entry.getKey()) {
            case LOCAL_ONLY:
                request = context.getRequest().withLocalOnly();
                break;
            case REMOTE_ONLY:
                request = context.getRequest().withRemoteOnly();
                break;
            default:
                throw Preconditions.unexpectedValue(entry.getKey());
        }

        return restrictedContext(context, MergedTestPlans.create(entry.getValue())).withRequest(request);
    }

    // The task yields true when it was interrupted
    private Supplier<Boolean> createTask(TestExecutionState state, ExecutorService executor) {
        // Any throwable shuts the pool down, which interrupts the sibling task. It is logged at
        // debug level if it is an interruption or the pool was already closed, otherwise at error
        // level. Non-interrupt errors are rethrown so the future completes exceptionally.
        return (Supplier<Boolean> & Serializable) () -> {
            try {
                next.execute(state);
                return false;
            } catch (Throwable e) {
                if((e instanceof InterruptedException) || executor.isShutdown()) {
                    log.debug("Executor service was shutdown while executing test plans.", e);
                } else {
                    log.error("Error while executing test plans", e);
                }
                shutdownQuietly(executor);
                if (e instanceof InterruptedException) {
                    return true;
                } else {
                    throw Throwables.propagate(e);
                }
            }
        };
    }

    private static boolean anyInterrupted(List<CompletableFuture<Boolean>> tasks) {
        // Runs only after every future has completed, so getNow yields each task's own flag.
        return tasks.stream()
            .map((Function<CompletableFuture<Boolean>, Boolean> & Serializable) it -> it.getNow(true))
            .anyMatch(Predicate.isEqual(true));
    }

    /**
     * shutdownNow interrupts running tasks; the check skips it once the pool is already shut down
     * by a task or the finally block.
     */
    private static void shutdownQuietly(ExecutorService executor) {
        if(!executor.isShutdown()) {
            executor.shutdownNow();
        }
    }

    private static Restriction restrictionOf(TestPlan testPlan) {
        return Functions.apply(
            testPlan.getTestRequirements(),
            (Function<Set<TestRequirement>, Restriction> & Serializable) types -> types.contains(TestRequirement.REMOTE_EXECUTION)
                ? Restriction.REMOTE_ONLY
                : types.contains(TestRequirement.LOCAL_EXECUTION)
                    ? Restriction.LOCAL_ONLY
                    : Restriction.NONE
        );
    }

    public enum Restriction {
        NONE, LOCAL_ONLY, REMOTE_ONLY
    }
}
