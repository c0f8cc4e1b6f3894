/*
 * Build-operation callback for the load-projects operation. On completion it submits a
 * ProjectsLoadedEvent carrying the result and the operation's finish time; the structure itself is
 * built when that event executes.
 */
package com.torronix.scan.plugin.internal.capture.structure;

import com.torronix.scan.plugin.internal.capture.fileref.FileRefFactory;
import com.torronix.scan.plugin.internal.capture.time.EventTime;
import com.torronix.scan.plugin.internal.event.EventWriter;
import com.torronix.scan.plugin.internal.operations.OperationCallback;
import com.torronix.scan.plugin.internal.operations.OperationNode;
import com.torronix.scan.plugin.internal.operations.ScopedOperation;

import org.gradle.initialization.LoadProjectsBuildOperationType;

final class ProjectsLoadedObserver extends OperationCallback {
    private EventWriter sink;
    /**
     * Package-private so ProjectsLoadedEvent can read it when it builds the structure.
     */
    final FileRefFactory fileRefFactory;

    ProjectsLoadedObserver(EventWriter sink, FileRefFactory fileRefFactory) {
        this.sink = sink;
        this.fileRefFactory = fileRefFactory;
    }

    @Override
    public void onStarted(OperationNode operation, Object details) {
    }

    @Override
    public void onCompleted(ScopedOperation scope, Object result) {
        // This cast depends on ProjectStructureRegistrar registering this callback for
        // LoadProjectsBuildOperationType.Result.
        LoadProjectsBuildOperationType.Result loadResult = (LoadProjectsBuildOperationType.Result) result;
        EventTime eventTime = scope.getFinishTime();
        sink.submit(new ProjectsLoadedEvent(this, eventTime, loadResult));
    }
}
