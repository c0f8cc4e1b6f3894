/*
 * Immutable event record that links two long values, pluginId and projectId, both marked
 * @Inspected.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.model.Inspected;
import com.torronix.scan.model.Reportable;

@Since(version = "3.3.1")
@EventVersion(version = "1.0")
public class MavenPluginApplication implements Reportable {
    /**
     * Both ids are primitive longs, so neither can be absent. Zero is accepted like any other
     * value.
     */
    public final long pluginId;
    public final long projectId;

    @JsonCreator
    public MavenPluginApplication(@Inspected long pluginId, @Inspected long projectId) {
        this.pluginId = pluginId;
        this.projectId = projectId;
    }

    @Override
    public String toString() {
        return "MvnPluginApplication_1_0{" +
            "pluginId=" + pluginId +
            ", projectId=" + projectId +
            '}';
    }
}
