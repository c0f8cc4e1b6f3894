/*
 * Execution-chain step that publishes start and finish notices around the rest of the chain and
 * makes sure the context carries execution times first. The start notice holds the plan's total
 * test count, and the finish notice holds the execution summary of the context that was actually
 * run.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestIdentifier;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestPlan;

import java.time.Clock;
import java.time.Duration;
import java.util.Set;
import java.util.stream.Collectors;

public final class HistoricalExecutionTimeHandler extends AbstractExecutionHandler {

    private final HistoricalExecutionTimeService historicalTimes;
    private final ExecutionListener listener;
    private final Clock clock;

    public HistoricalExecutionTimeHandler(HistoricalExecutionTimeService historicalExecutionTimeService,
                                          ExecutionListener listener,
                                          Clock clock,
                                          ExecutionHandler next) {
        super(next);
        this.historicalTimes = historicalExecutionTimeService;
        this.listener = listener;
        this.clock = clock;
    }

    @Override
    public void execute(ExecutionContext context) throws InterruptedException {
        listener.publish(ExecutionStartedNotice.of(clock.instant(), context.getTestPlan().totalTestCount()));
        ExecutionContext executionContext = applyHistoricalTimes(context);
        ExecutionRunner.run(executionContext);
        listener.publish(ExecutionFinishedNotice.of(clock.instant(), executionContext.getExecutionSummary()));
    }

    private ExecutionContext applyHistoricalTimes(ExecutionContext context) {
        // Times already present are kept and the service is not asked.
        if (context.getExecutionTimes() != null) {
            return context;
        }
        ExecutionTimes executionTimes = ExecutionTimes.empty();
        TestPlan testPlan = context.getTestPlan();
        Set<TestIdentifier> mergedTestIds = testPlan.getMergedTestIds();
        // Three cases: with no history each merged test gets Duration.ZERO; with two or more tests
        // the service is asked; with zero or one test the times stay empty.
        if (context.hasNoHistory()) {
            executionTimes = ExecutionTimes.of(mergedTestIds.stream()
                .collect(Collectors.toMap(id -> id, id -> Duration.ZERO)));
        } else if (testPlan.totalTestCount() > 1) {
            executionTimes = historicalTimes.getTestTimes(context, mergedTestIds);
        }
        return context.withExecutionTimes(executionTimes);
    }

}
