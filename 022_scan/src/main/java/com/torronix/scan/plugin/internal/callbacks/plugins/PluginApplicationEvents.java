package com.torronix.scan.plugin.internal.callbacks.plugins;

import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.scan.plugin.internal.capture.callbacks.UserCodeContext;
import com.torronix.scan.plugin.internal.capture.callbacks.plugins.metadata.PluginMetadataExtractor;
import com.torronix.scan.plugin.internal.configuration.PluginApplicationListener;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;

import java.io.File;

import org.gradle.api.invocation.Gradle;

public final class PluginApplicationEvents {
    /**
     * The metadata extractor is built once here from the Gradle version, the build's Gradle (its home
     * directories and start parameter) and the root project's directory. The eligibility flag only
     * decides whether GradleEnterprisePlugin applications are labelled first or second.
     */
    public static void registerPluginEvents(EventSink sink, BuildOperationRegistry operations,
                                            BuildAgentVersion gradleVersion, Gradle gradle, File projectDir,
                                            PluginApplicationListener ourPluginApplicationListener, UserCodeContext userCodeContext,
                                            boolean isGradleEnterpriseEligibleForMultiApplication) {

        PluginApplicationBridge.registerPluginApplication(
            sink, operations,
            PluginMetadataExtractor.create(gradleVersion, gradle, projectDir),
            ourPluginApplicationListener, userCodeContext,
            isGradleEnterpriseEligibleForMultiApplication);
    }
}
