/*
 * Shared lookup for Android capture. It maps plugin class names to application or library types,
 * queues the emitter that reports an applied plugin, and reads the plugin version by reflection.
 * Both the scanner and the operation listener report plugins through dispatchPluginApplied.
 */
package com.torronix.scan.plugin.internal.capture.android;

import com.torronix.scan.eventmodel.android.AndroidPluginType_1;
import com.torronix.scan.plugin.internal.capture.time.EventTime;
import com.torronix.scan.plugin.internal.event.EventWriter;
import com.torronix.scan.plugin.internal.reflect.Reflect;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.gradle.api.logging.Logger;

final class AndroidPluginRegistry {

    /**
     * Keyed by exact fully-qualified class name, so a subclass of either plugin does not match.
     * The map cannot be changed after static initialisation.
     */
    static final Map<String, AndroidPluginType_1> pluginTypesByClassName;

    static {
        Map<String, AndroidPluginType_1> pluginTypes = new HashMap<String, AndroidPluginType_1>(2);
        pluginTypes.put("com.android.build.gradle.AppPlugin", AndroidPluginType_1.APPLICATION);
        pluginTypes.put("com.android.build.gradle.LibraryPlugin", AndroidPluginType_1.LIBRARY);
        pluginTypesByClassName = Collections.unmodifiableMap(pluginTypes);
    }

    static void dispatchPluginApplied(EventWriter publisher, Logger logger, EventTime session, ClassLoader buildscriptClassLoader, AndroidPluginType_1 pluginType, String pluginPath) {
        publisher.submit(new AndroidPluginAppliedEmitter(buildscriptClassLoader, logger, session, pluginPath, pluginType));
    }


    /**
     * The loader must see com.android.builder.Version, otherwise loadClass throws
     * ClassNotFoundException. A null field value is turned into an IllegalStateException.
     */
    static String readPluginVersion(ClassLoader buildscriptClassLoader) throws ClassNotFoundException {
        Class<?> versionClass = buildscriptClassLoader.loadClass("com.android.builder.Version");
        // Passing null to get reads the field as a static field.
        String version = (String) Reflect.fieldAccessor(versionClass, "ANDROID_GRADLE_PLUGIN_VERSION", String.class).get(null);
        if (version == null) {
            throw new IllegalStateException("Unexpected null value for 'ANDROID_GRADLE_PLUGIN_VERSION of com.android.builder.Version");
        }

        return version;
    }
}
