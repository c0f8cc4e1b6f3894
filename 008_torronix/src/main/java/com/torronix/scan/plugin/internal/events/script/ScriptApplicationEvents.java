package com.torronix.scan.plugin.internal.events.script;

import com.torronix.scan.eventmodel.gradle.ScriptApplicationFinished_1_0;
import com.torronix.scan.eventmodel.gradle.ScriptApplicationStarted_1_1;
import com.torronix.scan.eventmodel.gradle.configuration.ConfigurationParentRef_1_0;
import com.torronix.scan.eventmodel.gradle.configuration.ConfigurationRefType_1;
import com.torronix.scan.eventmodel.gradle.listener.UserCodeApplicationRefType_1;
import com.torronix.scan.eventmodel.gradle.listener.UserCodeApplicationRef_1_0;
import com.torronix.scan.plugin.internal.ScanUtils;
import com.torronix.scan.plugin.internal.events.configuration.ConfigurationParentData;
import com.torronix.scan.plugin.internal.fileref.FileRefRoots;
import com.torronix.scan.plugin.internal.events.parent.ParentRefs;
import com.torronix.scan.plugin.internal.events.usercode.UserCodeContext;
import com.torronix.scan.plugin.internal.operations.listeners.BuildOperationRegistry;
import com.torronix.scan.plugin.internal.operations.listeners.FinishListener;
import com.torronix.scan.plugin.internal.operations.listeners.OperationStartCallback;
import com.torronix.scan.plugin.internal.sink.BuildEventSink;
import com.torronix.scan.plugin.internal.sink.TypedEventHandle;
import com.torronix.scan.plugin.internal.span.IdStore;
import com.torronix.scan.plugin.internal.span.SpanIdGenerator;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.gradle.configuration.ApplyScriptPluginBuildOperationType;

/**
 * Turns script plugin application build operations into started and finished scan events.
 */
final class ScriptApplicationEvents {

    /**
     * pendingStarts is shared by both callbacks and keyed by application span id. An entry is
     * added on start and removed on finish.
     */
    static void register(BuildEventSink eventSink, BuildOperationRegistry operations, FileRefRoots fileRefs, UserCodeContext userCodeContext) {
        IdStore idStore = SpanIdGenerator.createIdStore();
        Map<Long, TypedEventHandle> pendingStarts = new HashMap<>();

        operations
            .forType(ApplyScriptPluginBuildOperationType.class)
                .onStart((OperationStartCallback<ApplyScriptPluginBuildOperationType.Details> & Serializable) (ctx, details) -> {
                    long applicationId = ctx.register(new ScriptApplicationOperation(idStore, new ScriptApplicationOperation.Details(
                            details.getTargetType(),
                            details.getTargetPath(),
                            details.getBuildPath(),
                            details.getFile(),
                            details.getUri(),
                            ctx.parentId(),
                            ParentRefs.findParentRef(ctx)
                    ))).id();
                    // These registrations let nested configuration and user-code operations refer
                    // back to this application by its span id.
                    ctx.register(new ConfigurationParentData(
                        new ConfigurationParentRef_1_0(ConfigurationRefType_1.SCRIPT_APPLICATION, applicationId)
                    ));
                    // ScriptCompilationEvents reads this marker to link a compilation to its
                    // application.
                    ctx.register(new ScriptApplicationMarker(applicationId));

                    UserCodeApplicationRef_1_0 userCodeContextData = new UserCodeApplicationRef_1_0(
                        applicationId,
                        UserCodeApplicationRefType_1.SCRIPT
                    );
                    userCodeContext.attach(ctx, details.getApplicationId(), userCodeContextData);

                    // The started event is reserved with the start timestamp but committed only at
                    // finish, together with the resolved file reference.
                    pendingStarts.put(applicationId, eventSink.start(ctx.timestamp()));
                })
                .onFinish((FinishListener<ApplyScriptPluginBuildOperationType.Details, ApplyScriptPluginBuildOperationType.Result> & Serializable) (ctx, details, result, error) -> {
                    ScriptApplicationOperation operation = ctx.get(ScriptApplicationOperation.class);
                    long applicationId = operation.spanId();
                    // A finish without a recorded start throws rather than emitting an uncommitted
                    // start. A script with no file gets a null file reference.
                    Objects.requireNonNull(pendingStarts.remove(applicationId)).commit(new ScriptApplicationStarted_1_1(
                            applicationId,
                            details.getTargetType(),
                            details.getTargetPath(),
                            details.getBuildPath(),
                            details.getFile() == null ? null : fileRefs.fromFile(ScanUtils.toFile(details.getFile())).get(),
                            details.getUri(),
                            operation.details().parentRef
                        ));
                    // Emitted only after the matching started event has been committed.
                    eventSink.emit(ctx.endTimestamp(), new ScriptApplicationFinished_1_0(applicationId));
                });
    }

    private ScriptApplicationEvents() {
    }

}
