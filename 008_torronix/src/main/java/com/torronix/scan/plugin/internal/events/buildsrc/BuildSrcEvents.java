package com.torronix.scan.plugin.internal.events.buildsrc;

import com.torronix.scan.eventmodel.gradle.BuildSrcBuildFinished_1_0;
import com.torronix.scan.eventmodel.gradle.BuildSrcBuildStarted_1_1;
import com.torronix.scan.eventmodel.gradle.configuration.ConfigurationParentRef_1_0;
import com.torronix.scan.eventmodel.gradle.configuration.ConfigurationRefType_1;
import com.torronix.scan.plugin.internal.configuration.ConfigurationParents;
import com.torronix.scan.plugin.internal.events.parents.ConfigurationParentData;
import com.torronix.scan.plugin.internal.ids.IdStore;
import com.torronix.scan.plugin.internal.ids.SpanIdGenerator;
import com.torronix.scan.plugin.internal.operations.registry.BuildOperationRegistry;
import com.torronix.scan.plugin.internal.operations.registry.OperationFinishCallback;
import com.torronix.scan.plugin.internal.operations.registry.OperationStartCallback;
import com.torronix.scan.plugin.internal.events.BuildEventSink;
import com.torronix.scan.plugin.internal.sink.context.EventContext;

import java.io.Serializable;

import org.gradle.initialization.buildsrc.BuildBuildSrcBuildOperationType;

/**
 * Emits started and finished events for a buildSrc build. It also attaches a BUILD_SRC_BUILD
 * parent reference to the operation context.
 */
final class BuildSrcEvents {

    static void register(BuildEventSink eventSink, BuildOperationRegistry operations) {
        // One id store is shared by every buildSrc operation seen through this registration, not
        // created per operation.
        IdStore buildSrcIdStore = SpanIdGenerator.create();

        operations.operation(BuildBuildSrcBuildOperationType.class)
            .onStart((OperationStartCallback<BuildBuildSrcBuildOperationType.Details> & Serializable) (context, details) -> {
                EventContext eventContext = context.eventContext();
                String buildPath = details.getBuildPath();
                // The parent reference is looked up here, before this operation attaches its own
                // ConfigurationParentData further down.
                ConfigurationParentRef_1_0 parentRef = ConfigurationParents.findParentRef(context);
                // The key is built from both the build path and the parent operation id, not from
                // the path alone.
                BuildSrcCacheKey cacheKey = new BuildSrcCacheKey(buildPath, context.parentId());
                BuildSrcTimerKey timerKey = new BuildSrcTimerKey(cacheKey, buildSrcIdStore);
                // the attached key is looked up again when the operation finishes
                long buildSrcId = context.attach(timerKey).id();
                // Uses the same id as the started event, so references to this parent match the
                // posted buildSrc build.
                ConfigurationParentData buildSrcParent = new ConfigurationParentData(new ConfigurationParentRef_1_0(ConfigurationRefType_1.BUILD_SRC_BUILD, buildSrcId));
                context.attach(buildSrcParent);
                eventSink.post(eventContext, new BuildSrcBuildStarted_1_1(buildSrcId, buildPath, parentRef));
            })
            .onFinish((OperationFinishCallback<BuildBuildSrcBuildOperationType.Details, BuildBuildSrcBuildOperationType.Result> & Serializable) (context, details, result, failure) -> {
                EventContext eventContext = context.eventContext();
                // Reads back the key attached in onStart to recover the id for the finished event.
                // No store lookup happens on finish.
                long buildSrcId = context.get(BuildSrcTimerKey.class).value();
                eventSink.post(eventContext, new BuildSrcBuildFinished_1_0(buildSrcId));
            });
    }

    private BuildSrcEvents() {
    }

}
