/*
 * Extends the build label event with a buildComparison flag and keeps the parent's identifier and
 * description fields along with their constructor checks.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

@GradleVersion
@PluginVersion
public class BuildLabel_1_1 extends BuildLabel_1_0 {

    public final boolean buildComparison;

    public BuildLabel_1_1(@JsonProperty("identifier") String identifier,
                          @JsonProperty("description") String description,
                          @JsonProperty("buildComparison") boolean buildComparison) {
        // The parent's checkNotNull calls on identifier and description run before the flag is
        // assigned.
        super(identifier, description);
        this.buildComparison = buildComparison;
    }

}
