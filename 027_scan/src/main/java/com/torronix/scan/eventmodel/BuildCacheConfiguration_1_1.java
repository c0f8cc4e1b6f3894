/*
 * Immutable event that Jackson builds through its one constructor; the local and remote connectors
 * are kept by the 1_0 parent, and the two new values are kept here.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.buildcache.BuildCacheConnector_1_0;

/**
 * Adds to 1_0 whether the build cache is enabled at all and the build whose configuration it is.
 */
public class BuildCacheConfiguration_1_1 extends BuildCacheConfiguration_1_0 {

    public final boolean enabled;
    public final String buildPath;

    @JsonCreator
    public BuildCacheConfiguration_1_1(BuildCacheConnector_1_0 local, BuildCacheConnector_1_0 remote, boolean enabled, String buildPath) {
        // Local and remote go to the 1_0 constructor; toString below reads them back from the
        // inherited fields.
        super(local, remote);
        this.enabled = enabled;
        this.buildPath = buildPath;
    }

    @Override
    public String toString() {
        // The build path is wrapped in single quotes, so a null one prints as 'null'.
        return "BuildCacheConfiguration_1_1{" +
                "local=" + local +
                ", remote=" + remote +
                ", enabled=" + enabled +
                ", buildPath='" + buildPath + '\'' +
                '}';
    }
}
