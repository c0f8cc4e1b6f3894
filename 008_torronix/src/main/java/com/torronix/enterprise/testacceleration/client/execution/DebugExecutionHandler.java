/*
 * Rewrites the execution context before passing it down the chain when the run is being debugged
 * or a coverage agent is attached. For debugging, the test plan is flattened into one valid entry
 * of all merged test ids and the test run id is cleared. Its options are cut to at most one
 * partition and retry, with caching off. For an IntelliJ or Kover coverage agent, only retries and
 * caching are turned off. Each rewrite publishes a notice with the new options; otherwise the
 * context passes through unchanged.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testacceleration.client.api.TestAccelerationException;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestIdentifier;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestPlan;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestPlanEntry;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestRequirement;
import com.torronix.scan.plugin.internal.dep.org.apache.commons.lang3.mutable.MutableInt;

import java.time.Clock;
import java.util.Optional;
import java.util.stream.Collectors;

public class DebugExecutionHandler implements ExecutionHandler {

    private final ExecutionListener listener;
    private final Clock clock;
    private final ExecutionHandler next;

    public DebugExecutionHandler(
            ExecutionListener listener,
            Clock clock,
            ExecutionHandler next
    ) {
        this.listener = listener;
        this.clock = clock;
        this.next = next;
    }

    @Override
    public void handle(ExecutionContext context) throws InterruptedException {
        next.handle(applyDebugOverrides(context));
    }

    private ExecutionContext applyDebugOverrides(ExecutionContext context) {
        // Debugging takes precedence: when both debugging and a coverage agent apply, only the
        // debug overrides are used.
        if (context.getRequest().getSettings().isDebugging()) {
            ExecutionOptions options = createDebugOptions(context);
            listener.publish(ExecutionNotice.create(clock.instant(), "to support debugging", options));
            // Flattening drops the per-entry local/remote requirements, which is why
            // createDebugOptions checks them first, on the original plan.
            return context.withTestPlan(TestPlan.create(TestPlanEntry.valid(context.getTestPlan().getMergedTestIds())))
                    .withRequest(context.getRequest()
                            .withOptions(options)
                            // Clear the test run ID
                            .withTestRunId(null));
        } else if (hasCoverageAgent(context)) {
            ExecutionOptions options = createCoverageOptions(context);
            listener.publish(ExecutionNotice.create(
                    clock.instant(),
                    "to support collecting coverage results using 'intellij-coverage' agent",
                    options
            ));
            return context.withRequest(context.getRequest().withOptions(options));
        } else {
            return context;
        }
    }

    private static boolean hasCoverageAgent(ExecutionContext context) {
        // Matches JVM arguments that are a -javaagent flag naming either coverage agent, e.g.
        // '-javaagent:/x/kover-jvm-agent.jar'.
        return context.getRequest().getSettings().getJvmArgs().stream()
                .anyMatch(s -> s.startsWith("-javaagent") && (s.contains("intellij-coverage-agent") || s.contains("kover-jvm-agent")));
    }

    private static ExecutionOptions createDebugOptions(ExecutionContext context) {
        TestPlan testPlan = context.getTestPlan();
        Optional<TestPlanEntry> localTestPlan = findTestPlan(testPlan, TestRequirement.LOCAL_EXECUTION);
        Optional<TestPlanEntry> remoteTestPlan = findTestPlan(testPlan, TestRequirement.REMOTE_EXECUTION);

        // Local-only and remote-only tests cannot share one debug run, so the mix is rejected with
        // both id lists.
        if (localTestPlan.isPresent() && remoteTestPlan.isPresent()) {
            throw new TestAccelerationException(
                    "Debugging tests is not supported when both local-only and remote-only restrictions are present. " +
                            "Please debug such test classes separately instead.\n" +
                            "- Local-only: " + formatTestIds(localTestPlan.get()) + "\n" +
                            "- Remote-only: " + formatTestIds(remoteTestPlan.get())
            );
        }

        ExecutionOptions options = context.getRequest().getOptions();
        // Both counts are capped at 1, and a missing retry setting counts as 1; the branch below
        // then zeroes one of them. Example: partitions 4, retries 3, no requirement entries and
        // not local-only give partitions 1, retries 0; the same with a remote-only entry gives
        // partitions 0, retries 1.
        MutableInt partitions = new MutableInt(Math.min(1, options.getPartitions()));
        MutableInt retries = new MutableInt(options.getRetries() == null ? 1 : Math.min(1, options.getRetries()));

        if (localTestPlan.isPresent()) {
            // Local-only tests are not retried
            retries.setValue(0);
        } else if (remoteTestPlan.isPresent() || options.getPartitions() == 0 || options.isLocalOnly()) {
            // Chosen whenever remote-only tests exist, partitioning is already 0 or the run is
            // local-only; retries then keep their capped value.
            partitions.setValue(0);
        } else {
            retries.setValue(0);
        }

        return options.modify(editor -> editor
                .withPartitions(partitions.getValue())
                .withRetries(retries.getValue())
                // Caching is disabled while debugging
                .withCaching(false));
    }

    private static ExecutionOptions createCoverageOptions(ExecutionContext context) {
        // Partitions are left as configured; only retries and caching change.
        return context.getRequest().getOptions()
                .modify(editor -> {
                    editor.withRetries(0)
                            .withCaching(false);
                });
    }

    private static String formatTestIds(TestPlanEntry testPlan) {
        return testPlan.getTestIds().stream().map(TestIdentifier::getValue).collect(Collectors.joining(", "));
    }

    private static Optional<TestPlanEntry> findTestPlan(TestPlan testPlans, TestRequirement testRequirement) {
        // findAny returns some matching entry, not necessarily the first; callers use it only for
        // presence and for listing that entry's ids in the error.
        return testPlans.getTestPlans().stream().filter(testPlanEntry -> testPlanEntry.getTestRequirements().contains(testRequirement)).findAny();
    }


}
