/*
 * Turns each plugin apply build operation into plugin application started and finished events. At
 * start, a PluginApplication carrying the source info and the target is attached to the execution.
 * The event id it yields becomes the application id, which goes to the user-code context and into
 * the started event and is read back at finish. Started events for the root build are also passed
 * to the plugin application listener before they are emitted.
 */
package com.torronix.scan.plugin.internal.callbacks.plugins;

import com.torronix.enterprise.gradleplugin.GradleEnterprisePlugin;
import com.torronix.scan.eventmodel.PluginApplicationFinished_1_0;
import com.torronix.scan.eventmodel.PluginApplicationStarted_1_0;
import com.torronix.scan.eventmodel.listener.UserCodeApplicationRefType_1;
import com.torronix.scan.eventmodel.listener.UserCodeApplicationRef_1_0;
import com.torronix.scan.plugin.internal.capture.BuildPaths;
import com.torronix.scan.plugin.internal.capture.callbacks.UserCodeContext;
import com.torronix.scan.plugin.internal.capture.callbacks.plugins.metadata.PluginMetadata;
import com.torronix.scan.plugin.internal.capture.callbacks.plugins.metadata.PluginMetadataExtractor;
import com.torronix.scan.plugin.internal.configuration.PluginApplicationListener;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;
import com.torronix.scan.plugin.internal.operations.listener.FinishListener;
import com.torronix.scan.plugin.internal.operations.listener.OperationStartCallback;
import com.torronix.scan.plugin.internal.source.SourceInfo;
import com.torronix.scan.plugin.internal.source.SourceInfoProvider;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.gradle.api.internal.plugins.ApplyPluginBuildOperationType;

final class PluginApplicationBridge {
    static void registerPluginApplication(EventSink sink, BuildOperationRegistry operations,
                                          PluginMetadataExtractor pluginMetadataResolver,
                                          PluginApplicationListener ourPluginApplicationListener, UserCodeContext userCodeContext,
                                          boolean isGradleEnterpriseEligibleForMultiApplication) {
        // Read once at registration and shared by every plugin application that this registration
        // records.
        SourceInfo sourceInfo = SourceInfoProvider.current();
        // Shared by all apply operations seen by this registration, so only the first
        // GradleEnterprisePlugin application is labelled first.
        AtomicBoolean ourPluginAlreadyApplied = new AtomicBoolean(false);
        operations.forType(ApplyPluginBuildOperationType.class)
            .onStart((OperationStartCallback<ApplyPluginBuildOperationType.Details> & Serializable) (execution, details) -> {
                long applicationId = execution.attach(new PluginApplication(
                    sourceInfo,
                    new PluginApplication.Target(
                        details.getTargetType(), details.getTargetPath(), details.getBuildPath(), details.getPluginClass().getName(),
                        execution.id()))).eventId();

                // The context learns of the application before the started event is built, through
                // a ref of type PLUGIN that carries the same id.
                userCodeContext.applicationStarted(execution, details.getApplicationId(), new UserCodeApplicationRef_1_0(applicationId, UserCodeApplicationRefType_1.PLUGIN));
                PluginApplicationStarted_1_0 applicationStartedEvent = createStartedEvent(applicationId, details, pluginMetadataResolver, isGradleEnterpriseEligibleForMultiApplication, ourPluginAlreadyApplied);
                // Applications whose build path is not the root build's are still emitted, but the
                // listener is not notified.
                if (BuildPaths.isRootBuild(details.getBuildPath())) {
                    ourPluginApplicationListener.onPluginApplied(applicationStartedEvent);
                }
                sink.emit(execution.startTime(), applicationStartedEvent);
            })
            .onFinish((FinishListener<ApplyPluginBuildOperationType.Details, ApplyPluginBuildOperationType.Result> & Serializable) (execution, details, result, failure) -> {
                // require fetches the PluginApplication attached at start, so the finished event
                // carries the same application id as the started one. It is emitted whether or not
                // the application failed.
                sink.emit(execution.endTime(), new PluginApplicationFinished_1_0(execution.require(PluginApplication.class).applicationId()));
            });
    }

    private static PluginApplicationStarted_1_0 createStartedEvent(Long applicationId, ApplyPluginBuildOperationType.Details details,
                                                                   PluginMetadataExtractor pluginMetadataResolver,
                                                                   boolean isGradleEnterpriseEligibleForMultiApplication,
                                                                   AtomicBoolean ourPluginAlreadyApplied) {
        // Version, id and source metadata are extracted from the plugin class on every
        // application.
        PluginMetadata pluginMetadata = pluginMetadataResolver.extract(details.getPluginClass());
        String pluginApplicationName = pluginApplicationName(isGradleEnterpriseEligibleForMultiApplication, ourPluginAlreadyApplied, details.getPluginClass().getName());
        return new PluginApplicationStarted_1_0(
            applicationId,
            details.getTargetType(), details.getTargetPath(), details.getBuildPath(),
            pluginApplicationName, pluginMetadata.pluginVersion, pluginMetadata.pluginId,
            pluginMetadata.pluginSource);
    }

    /**
     * A suffix is added only when the eligibility flag is set and the class is
     * GradleEnterprisePlugin. The first such call flips the shared flag and gets " (first
     * application)", and every later call gets " (second application)", including a third. Any
     * other class name is returned unchanged.
     */
    private static String pluginApplicationName(boolean isGradleEnterpriseEligibleForMultiApplication, AtomicBoolean ourPluginAlreadyApplied, String pluginClassName) {
        if (isGradleEnterpriseEligibleForMultiApplication) {
            if (GradleEnterprisePlugin.class.getName().equals(pluginClassName)) {
                if (!ourPluginAlreadyApplied.getAndSet(true))  {
                    return pluginClassName + " (first application)";
                } else {
                    return pluginClassName + " (second application)";
                }
            }
        }
        return pluginClassName;
    }

    private PluginApplicationBridge() {}
}
