package com.torronix.scan.plugin.internal.capture.plugin.info;

import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.scan.plugin.internal.capture.callbacks.UserCodeContext;
import com.torronix.scan.plugin.internal.configuration.PluginApplicationListener;

import java.io.File;

/**
 * What the capture of plugin applications works with: where plugins may come from, the user code
 * context the applications are recorded in, and who hears of the plugins applied to the root build.
 */
public final class PluginInfo {

    public final BuildAgentVersion gradleVersion;
    public final File gradleHomeDir;
    public final File gradleUserHomeDir;
    public final PluginApplicationListener pluginApplicationListener;
    public final UserCodeContext userCodeContext;
    public final boolean eligibleForMultiApplication;

    public PluginInfo(BuildAgentVersion gradleVersion, File gradleHomeDir, File gradleUserHomeDir, PluginApplicationListener pluginApplicationListener,
                      UserCodeContext userCodeContext, boolean eligibleForMultiApplication) {
        this.gradleVersion = gradleVersion;
        this.gradleHomeDir = gradleHomeDir;
        this.gradleUserHomeDir = gradleUserHomeDir;
        this.pluginApplicationListener = pluginApplicationListener;
        this.userCodeContext = userCodeContext;
        this.eligibleForMultiApplication = eligibleForMultiApplication;
    }
}
