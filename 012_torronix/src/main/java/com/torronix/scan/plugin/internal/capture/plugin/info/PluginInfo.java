package com.torronix.scan.plugin.internal.capture.plugin.info;

import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.scan.plugin.internal.capture.callbacks.UserCodeContext;
import com.torronix.scan.plugin.internal.configuration.PluginApplicationListener;

import java.io.File;

import org.gradle.api.invocation.Gradle;

/**
 * What the capture of plugin applications works with: where plugins may come from (the build's
 * Gradle, with its home directories, and the root project's directory), the user code context the
 * applications are recorded in, and who hears of the plugins applied to the root build.
 */
public final class PluginInfo {

    public final BuildAgentVersion gradleVersion;
    public final Gradle gradle;
    public final File projectDir;
    public final PluginApplicationListener pluginApplicationListener;
    public final UserCodeContext userCodeContext;
    public final boolean eligibleForMultiApplication;

    public PluginInfo(BuildAgentVersion gradleVersion, Gradle gradle, File projectDir, PluginApplicationListener pluginApplicationListener,
                      UserCodeContext userCodeContext, boolean eligibleForMultiApplication) {
        this.gradleVersion = gradleVersion;
        this.gradle = gradle;
        this.projectDir = projectDir;
        this.pluginApplicationListener = pluginApplicationListener;
        this.userCodeContext = userCodeContext;
        this.eligibleForMultiApplication = eligibleForMultiApplication;
    }
}
