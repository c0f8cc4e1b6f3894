/*
 * Records that an Android plugin was applied to one project. It holds the project path, the
 * plugin's version string and its type as immutable public fields, which Jackson binds from JSON
 * through the annotated constructor.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.eventmodel.android.AndroidPluginType_1;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

@GradleVersion
@PluginVersion
public class AndroidPluginApplied_1_0 implements EventData {

    public final String projectPath;
    public final String pluginVersion;
    public final AndroidPluginType_1 pluginType;

    public AndroidPluginApplied_1_0(@JsonProperty("projectPath") String projectPath,
                    @JsonProperty("pluginVersion") String pluginVersion,
                    @JsonProperty("pluginType") AndroidPluginType_1 pluginType) {
        // Each of the three arguments goes through Preconditions.checkNotNull, and the value
        // returned by that call is what gets stored.
        this.projectPath = Preconditions.checkNotNull(projectPath);
        this.pluginVersion = Preconditions.checkNotNull(pluginVersion);
        this.pluginType = Preconditions.checkNotNull(pluginType);
    }

}
