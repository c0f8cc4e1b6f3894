/*
 * Immutable event data recording that an Android plugin was applied to a project. It holds the
 * project path, the plugin version string and the plugin type, all set once by the Jackson creator
 * constructor and exposed as public final fields.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.android.AndroidPluginType_1;

import static com.torronix.scan.eventmodel.Preconditions.checkNotNull;

@GradleVersion(since = "2.0")
@PluginVersion(since = "1.0")
public class AndroidPluginApplied_1_0 implements EventData {

    public final String projectPath;
    public final String pluginVersion;
    public final AndroidPluginType_1 pluginType;

    @JsonCreator
    public AndroidPluginApplied_1_0(String projectPath, String pluginVersion, AndroidPluginType_1 pluginType) {
        // Every argument is routed through checkNotNull before assignment, and none of these
        // fields is marked @Nullable, unlike several other events in this package.
        this.projectPath = checkNotNull(projectPath);
        this.pluginVersion = checkNotNull(pluginVersion);
        this.pluginType = checkNotNull(pluginType);
    }

    @Override
    public String toString() {
        return "AndroidPluginApplied_1_0{" +
                "projectPath='" + projectPath + '\'' +
                ", pluginVersion='" + pluginVersion + '\'' +
                ", pluginType=" + pluginType +
                '}';
    }

}
