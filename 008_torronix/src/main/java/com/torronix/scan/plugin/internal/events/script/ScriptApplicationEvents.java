/*
 * Turns script-plugin application build operations into ScriptApplicationStarted and
 * ScriptApplicationFinished events. At start, the callback allocates a span id and attaches
 * several things to the operation context: the operation details, a configuration-parent reference
 * and a ScriptApplicationMarker. It also informs the UserCodeContext and stores a handle from
 * eventSink.prepareStream at the start time. At finish, the started event is emitted through that
 * stored handle, with the file resolved to a file reference, and then the finished event is
 * emitted at the end time. The start callback must therefore run before the finish callback for
 * the same operation.
 */
package com.torronix.scan.plugin.internal.events.script;

import com.torronix.scan.eventmodel.ScriptApplicationFinished_1_0;
import com.torronix.scan.eventmodel.ScriptApplicationStarted_1_1;
import com.torronix.scan.eventmodel.configuration.ConfigurationParentRef_1_0;
import com.torronix.scan.eventmodel.configuration.ConfigurationRefType_1;
import com.torronix.scan.eventmodel.listener.UserCodeApplicationRefType_1;
import com.torronix.scan.eventmodel.listener.UserCodeApplicationRef_1_0;
import com.torronix.scan.plugin.internal.ErrorMessages;
import com.torronix.scan.plugin.internal.capture.configuration.ConfigurationParentData;
import com.torronix.scan.plugin.internal.fileref.FileRefRoots;
import com.torronix.scan.plugin.internal.configuration.ConfigurationParents;
import com.torronix.scan.plugin.internal.capture.callbacks.UserCodeContext;
import com.torronix.scan.plugin.internal.events.BuildEventSink;
import com.torronix.scan.plugin.internal.events.BuildEventSink.TypedEventHandle;
import com.torronix.scan.plugin.internal.ids.IdStore;
import com.torronix.scan.plugin.internal.ids.SpanIdGenerator;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;
import com.torronix.scan.plugin.internal.operations.listener.FinishListener;
import com.torronix.scan.plugin.internal.operations.listener.OperationStartCallback;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.gradle.configuration.ApplyScriptPluginBuildOperationType;

public final class ScriptApplicationEvents {

    public static void register(BuildEventSink eventSink, BuildOperationRegistry operations, FileRefRoots fileRefs, UserCodeContext userCodeContext) {
        IdStore idStore = SpanIdGenerator.newIdStore();
        // Shared by both callbacks and keyed by span id; an entry is added at start and removed at
        // finish, so it only holds applications still in progress.
        Map<Long, TypedEventHandle<ScriptApplicationStarted_1_1>> pendingStarts = new HashMap<>();

        operations
            .forType(ApplyScriptPluginBuildOperationType.class)
                .onStart((OperationStartCallback<ApplyScriptPluginBuildOperationType.Details> & Serializable) (ctx, details) -> {
                    // The id returned by attach becomes the application id used in the parent
                    // reference, the marker, the user-code reference and both events.
                    long applicationId = ctx.attach(new ScriptApplicationOperation(idStore, new ScriptApplicationOperation.Details(
                            details.getTargetType(),
                            details.getTargetPath(),
                            details.getBuildPath(),
                            details.getFile(),
                            details.getUri(),
                            ctx.parentId(),
                            ConfigurationParents.findParentRef(ctx)
                    ))).id();
                    // Registers this script application as the configuration parent reference on
                    // the context, using the same application id.
                    ctx.attach(new ConfigurationParentData(
                        new ConfigurationParentRef_1_0(ConfigurationRefType_1.SCRIPT_APPLICATION, applicationId)
                    ));
                    // ScriptCompilationEvents requires this marker to tie compilations to the
                    // application id.
                    ctx.attach(new ScriptApplicationMarker(applicationId));

                    UserCodeApplicationRef_1_0 userCodeContextData = new UserCodeApplicationRef_1_0(
                        applicationId,
                        UserCodeApplicationRefType_1.SCRIPT
                    );
                    // Hands over both the id from the Gradle details and the span-based reference,
                    // linking the two for user code run inside the application.
                    userCodeContext.applicationStarted(ctx, details.getApplicationId(), userCodeContextData);

                    pendingStarts.put(applicationId, eventSink.prepareStream(ctx.startTime()));
                })
                .onFinish((FinishListener<ApplyScriptPluginBuildOperationType.Details, ApplyScriptPluginBuildOperationType.Result> & Serializable) (ctx, details, result, error) -> {
                    ScriptApplicationOperation operation = ctx.require(ScriptApplicationOperation.class);
                    // This must match the id returned at start, since it is the pendingStarts key;
                    // a missing entry makes requireNonNull throw.
                    long applicationId = operation.spanId();
                    // The file is converted to a file reference only when present, otherwise null;
                    // parentRef is reused from the details captured at start rather than looked up
                    // again.
                    Objects.requireNonNull(pendingStarts.remove(applicationId)).emit(new ScriptApplicationStarted_1_1(
                            applicationId,
                            details.getTargetType(),
                            details.getTargetPath(),
                            details.getBuildPath(),
                            details.getFile() == null ? null : fileRefs.fromFile(ErrorMessages.toFile(details.getFile())).fileRef(),
                            details.getUri(),
                            operation.details().parentRef
                        ));
                    // Emitted after the started event, at the operation's end time.
                    eventSink.emit(ctx.endTime(), new ScriptApplicationFinished_1_0(applicationId));
                });
    }

    private ScriptApplicationEvents() {
    }

}
