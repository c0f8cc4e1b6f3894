/*
 * Immutable settings evaluation event that Jackson builds through its one constructor, keeping the
 * id and build path in the 1_0 parent.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.configuration.ConfigurationParentRef_1_0;

/**
 * Adds the operation the settings were evaluated in, when there is one.
 */
@GradleVersion(since = "2.0", except = "2.9")
@PluginVersion(since = "3.0")
public class EvaluateSettingsStarted_1_1 extends EvaluateSettingsStarted_1_0 {

    @Nullable
    public final ConfigurationParentRef_1_0 parent;

    @JsonCreator
    public EvaluateSettingsStarted_1_1(@HashId final long id, final String buildPath, @Nullable final ConfigurationParentRef_1_0 parent) {
        // id and buildPath go to the parent in that order; toString below reads them back from the
        // inherited fields.
        super(id, buildPath);
        this.parent = parent;
    }

    @Override
    public String toString() {
        return "EvaluateSettingsStarted_1_1{" +
            "id=" + id +
            ", buildPath='" + buildPath + '\'' +
            ", parent=" + parent +
            '}';
    }
}
