/*
 * Event action that reports an Android Gradle plugin applied to a project path. The plugin version
 * is read through the stored class loader only when execute runs. If that read fails, the action
 * logs a warning and returns without sending any event.
 */
package com.torronix.scan.plugin.internal.capture.android;

import com.torronix.scan.eventmodel.AndroidPluginApplied_1_0;
import com.torronix.scan.eventmodel.android.AndroidPluginType_1;
import com.torronix.scan.plugin.internal.capture.time.EventTime;
import com.torronix.scan.plugin.internal.event.EventAction;
import com.torronix.scan.plugin.internal.event.EventHandler;

import org.gradle.api.logging.Logger;

final class AndroidPluginAppliedEmitter implements EventAction {

    private ClassLoader classLoader;
    private Logger logger;
    private EventTime session;
    private String pluginPath;
    private AndroidPluginType_1 pluginType;

    AndroidPluginAppliedEmitter(ClassLoader buildscriptClassLoader, Logger logger, EventTime session, String pluginPath, AndroidPluginType_1 pluginType) {
        this.classLoader = buildscriptClassLoader;
        this.logger = logger;
        this.session = session;
        this.pluginPath = pluginPath;
        this.pluginType = pluginType;
    }

    @Override
    public void execute(EventHandler ee) {
        String version;
        try {
            // Catches every Exception, including the ClassNotFoundException and
            // IllegalStateException that readPluginVersion can throw.
            version = AndroidPluginRegistry.readPluginVersion(this.classLoader);
        } catch (Exception e) {
            // With info logging on, the warning carries the full stack trace; otherwise only the
            // exception's toString is appended to the message.
            if (logger.isInfoEnabled()) {
                logger.warn("Unable to determine the version of the Android plugin to include in the build scan.", e);
            } else {
                logger.warn("Unable to determine the version of the Android plugin to include in the build scan, due to " + e.toString());
            }
            return;
        }

        ee.send(this.session, new AndroidPluginApplied_1_0(pluginPath, version, this.pluginType));
    }

}
