/*
 * Extends the build-load start event with includedBy, which may be null; id and buildPath go to
 * the parent constructor, so the build path keeps the parent's non-null check.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

@GradleVersion(since = "4.10")
@PluginVersion(since = "1.16")
public class LoadBuildStarted_1_1 extends LoadBuildStarted_1_0 {

    @GradleVersion(since = "4.10")
    @Nullable("when the build is the root build")
    public final String includedBy;

    @JsonCreator
    public LoadBuildStarted_1_1(long id, String buildPath, @Nullable String includedBy) {
        super(id, buildPath);
        this.includedBy = includedBy;
    }

}
