/*
 * Reports each buildSrc build as a started event and a finished event by listening to the buildSrc
 * build operation. The start callback builds a key from the build path and the parent operation
 * id, then attaches it to the operation context and takes an id from what the attach returns. It
 * attaches a configuration parent reference of type BUILD_SRC_BUILD carrying that id, and emits
 * the started event with the enclosing configuration parent. The finish callback reads the same
 * key back from the context, so both events carry one id.
 */
package com.torronix.scan.plugin.internal.events.buildsrc;

import com.torronix.scan.eventmodel.BuildSrcBuildFinished_1_0;
import com.torronix.scan.eventmodel.BuildSrcBuildStarted_1_1;
import com.torronix.scan.eventmodel.configuration.ConfigurationParentRef_1_0;
import com.torronix.scan.eventmodel.configuration.ConfigurationRefType_1;
import com.torronix.scan.plugin.internal.capture.configuration.ConfigurationParentData;
import com.torronix.scan.plugin.internal.configuration.ConfigurationParents;
import com.torronix.scan.plugin.internal.ids.IdStore;
import com.torronix.scan.plugin.internal.ids.SpanIdGenerator;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;
import com.torronix.scan.plugin.internal.operations.listener.FinishListener;
import com.torronix.scan.plugin.internal.operations.listener.OperationStartCallback;
import com.torronix.scan.plugin.internal.events.BuildEventSink;
import com.torronix.scan.plugin.internal.events.time.Timestamp;

import java.io.Serializable;

import org.gradle.initialization.buildsrc.BuildBuildSrcBuildOperationType;

public final class BuildSrcEvents {

    public static void register(BuildEventSink eventSink, BuildOperationRegistry operations) {
        // One store is created per register call and captured by the start callback, so every
        // buildSrc operation seen through this registration takes its id from the same store.
        IdStore buildSrcIdStore = SpanIdGenerator.newIdStore();

        operations.forType(BuildBuildSrcBuildOperationType.class)
            .onStart((OperationStartCallback<BuildBuildSrcBuildOperationType.Details> & Serializable) (context, details) -> {
                Timestamp eventContext = context.startTime();
                String buildPath = details.getBuildPath();
                // The parent reference is taken before this operation attaches its own parent data
                // two steps below, so the started event names the enclosing parent.
                ConfigurationParentRef_1_0 parentRef = ConfigurationParents.findParentRef(context);
                BuildSrcCacheKey cacheKey = new BuildSrcCacheKey(buildPath, context.parentId());
                BuildSrcTimerKey timerKey = new BuildSrcTimerKey(cacheKey, buildSrcIdStore);
                // the attached key is looked up again when the operation finishes
                long buildSrcId = context.attach(timerKey).allocateId();
                // Makes this build's id available from the context as a configuration parent of
                // type BUILD_SRC_BUILD.
                ConfigurationParentData buildSrcParent = new ConfigurationParentData(new ConfigurationParentRef_1_0(ConfigurationRefType_1.BUILD_SRC_BUILD, buildSrcId));
                context.attach(buildSrcParent);
                eventSink.emit(eventContext, new BuildSrcBuildStarted_1_1(buildSrcId, buildPath, parentRef));
            })
            .onFinish((FinishListener<BuildBuildSrcBuildOperationType.Details, BuildBuildSrcBuildOperationType.Result> & Serializable) (context, details, result, failure) -> {
                Timestamp eventContext = context.endTime();
                // The id comes from the key attached at start rather than from a new allocation,
                // so the finished event pairs with its started event.
                long buildSrcId = context.require(BuildSrcTimerKey.class).id();
                eventSink.emit(eventContext, new BuildSrcBuildFinished_1_0(buildSrcId));
            });
    }

    /**
     * Only the static register method is used, so no instances are made.
     */
    private BuildSrcEvents() {
    }

}
