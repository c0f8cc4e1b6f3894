/*
 * Measures, for each merged test, the time from its start event to its finish event and reports
 * that duration to a TestDurationService. Every event is passed on to the wrapped listener before
 * any tracking happens. Test batches name the merged ids, and each merged test's start event opens
 * a record that the tests nested under it join. A failure anywhere under the merged test
 * suppresses its report.
 */
package com.torronix.enterprise.testacceleration.client.listener;

import com.torronix.enterprise.testacceleration.client.execution.ExecutionSettings;
import com.torronix.enterprise.testacceleration.client.execution.TestBatchEvent;
import com.torronix.enterprise.testacceleration.client.execution.TestDurationService;
import com.torronix.enterprise.testacceleration.client.model.ExecutionContext;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestFinished;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestId;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestResult;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestStarted;

import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DurationReportingListener extends ForwardingListener {

    /**
     * Returns the given listener unchanged unless a broker connection source is set and the
     * service differs from TestDurationService.DEFAULT. With the default service, no tracking
     * state is allocated at all.
     */
    public static ExecutionEventListener wrap(ExecutionEventListener distributionReportingListener, TestDurationService config, ExecutionSettings context) {
        if (context.getBrokerConnectionSource() != null && !config.equals(TestDurationService.DEFAULT)) {
            return new DurationReportingListener(distributionReportingListener, config, context);
        } else {
            return distributionReportingListener;
        }
    }

    /**
     * Maps a started test id to its record. A merged test and every test nested under it point at
     * the same TestStart object; this also holds deeper down, because a grandchild looks up its
     * parent's entry, which is the shared record.
     */
    private final Map<TestId, TestStart> starts = new HashMap<>();
    /**
     * Holds the ids that any batch named as merged. An id is removed only when that merged test
     * itself finishes.
     */
    private final Set<TestId> mergedTestIds = new HashSet<>();

    private final TestDurationService service;
    private final ExecutionSettings context;

    private DurationReportingListener(ExecutionEventListener delegate, TestDurationService service, ExecutionSettings context) {
        super(delegate);
        this.service = service;
        this.context = context;
    }

    @Override
    public void onTestBatch(TestBatchEvent e) {
        super.onTestBatch(e);
        if (e.getTestMerge() != null) {
            mergedTestIds.addAll(e.getTestMerge().getMergedTestIds());
        }
    }

    @Override
    public void onTestStarted(ExecutionContext context, TestStarted event) {
        super.onTestStarted(context, event);

        if (mergedTestIds.contains(event.getTestId())) {
            starts.put(event.getTestId(), new TestStart(event.getTestId(), event.getInstant()));
        } else if (event.getTestInfo().getParentId() != null) {
            // tests nested under a merged test share its start record
            TestStart start = starts.get(event.getTestInfo().getParentId());
            if (start != null) {
                starts.put(event.getTestId(), start);
            }
        }
    }

    @Override
    public void onTestFinished(ExecutionContext executionContext, TestFinished event) {
        super.onTestFinished(executionContext, event);
        // Because the entry is removed on finish, a second finish event for the same id finds
        // nothing and is ignored.
        TestStart start = starts.remove(event.getTestId());
        if (start != null) {
            // The flag lives on the shared record, so a failing nested test marks the whole merged
            // test as failed.
            if (event.getTestResult().getStatus() == TestResult.Status.FAILED) {
                start.failed = true;
            }
            // Only the merged test's own finish reports a duration. Example: merged test M starts
            // at 10s, child C passes, and M finishes at 25s, so 15s is recorded; had C failed,
            // nothing would be recorded.
            if (start.testId.equals(event.getTestId())) {
                mergedTestIds.remove(start.testId);
                // Dry runs and failed runs never report a duration.
                if (!start.failed && !context.isDryRun()) {
                    service.recordDuration(context, event.getTestId(), Duration.between(start.startTime, event.getInstant()));
                }
            }
        }
    }

    private static class TestStart {
        final TestId testId;
        final Instant startTime;

        /**
         * Mutable, and shared by every test under one merged test.
         */
        boolean failed;

        TestStart(TestId testId, Instant startTime) {
            this.testId = testId;
            this.startTime = startTime;
        }
    }

}
