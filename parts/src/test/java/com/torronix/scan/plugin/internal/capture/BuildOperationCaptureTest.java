package com.torronix.scan.plugin.internal.capture;

import com.torronix.scan.eventmodel.task.TaskOutcome_1;

import java.lang.reflect.Proxy;

import org.gradle.api.internal.tasks.execution.ExecuteTaskBuildOperationType;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class BuildOperationCaptureTest {

    private static ExecuteTaskBuildOperationType.Result skipped(String message) {
        return (ExecuteTaskBuildOperationType.Result) Proxy.newProxyInstance(BuildOperationCaptureTest.class.getClassLoader(),
            new Class<?>[]{ExecuteTaskBuildOperationType.Result.class},
            (proxy, method, args) -> method.getName().equals("getSkipMessage") ? message : null);
    }

    @Test
    void taskOutcomeFollowsFailureThenGradlesSkipMessage() {
        assertEquals(TaskOutcome_1.FAILED, BuildOperationCapture.outcome(new RuntimeException(), skipped("UP-TO-DATE")));
        assertEquals(TaskOutcome_1.SUCCESS, BuildOperationCapture.outcome(null, skipped(null)));
        assertEquals(TaskOutcome_1.UP_TO_DATE, BuildOperationCapture.outcome(null, skipped("UP-TO-DATE")));
        assertEquals(TaskOutcome_1.FROM_CACHE, BuildOperationCapture.outcome(null, skipped("FROM-CACHE")));
        assertEquals(TaskOutcome_1.NO_SOURCE, BuildOperationCapture.outcome(null, skipped("NO-SOURCE")));
        assertEquals(TaskOutcome_1.SKIPPED, BuildOperationCapture.outcome(null, skipped("SKIPPED")));
    }
}
