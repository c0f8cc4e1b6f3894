/*
 * Publishes a task's input snapshot as a TaskInputsSummary_1_0 record tied to the numeric task id
 * that SnapshotInputsListener looked up.
 */
package com.torronix.scan.plugin.internal.task.events;

import com.torronix.scan.eventmodel.TaskInputsSummary_1_0;
import com.torronix.scan.plugin.internal.BuildScanUtils;
import com.torronix.scan.plugin.internal.event.EventAction;
import com.torronix.scan.plugin.internal.event.EventHandler;
import com.torronix.scan.plugin.internal.task.time.EventTime;

import org.gradle.api.internal.tasks.SnapshotTaskInputsBuildOperationType;

/**
 * Holds the snapshot result until publishing. Fields are read when `execute` runs.
 */
class TaskInputsSummaryEvent implements EventAction {

    private EventTime operationId;
    private Long taskId;
    private SnapshotTaskInputsBuildOperationType.Result result;

    TaskInputsSummaryEvent(EventTime operationId, Long taskId, SnapshotTaskInputsBuildOperationType.Result result) {
        this.operationId = operationId;
        this.taskId = taskId;
        this.result = result;
    }

    @Override
    public void execute(EventHandler handler) {
        // Each collection getter passes through nullToEmpty, so missing lists become empty. The
        // class loader hash and the build cache key are forwarded unchanged and may be null.
        // taskId is null if no id was stored for the task.
        handler.send(operationId, new TaskInputsSummary_1_0(taskId, result.getClassLoaderHash(), BuildScanUtils.nullToEmpty(result.getActionClassLoaderHashes()),
            BuildScanUtils.nullToEmpty(result.getActionClassNames()), BuildScanUtils.nullToEmpty(result.getInputHashes()), BuildScanUtils.nullToEmpty(result.getOutputPropertyNames()), result.getBuildCacheKey()));
    }

}
