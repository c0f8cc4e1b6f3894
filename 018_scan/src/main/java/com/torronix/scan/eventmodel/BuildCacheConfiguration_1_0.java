/*
 * Pairs two BuildCacheConnector_1_0 values, one under local and one under remote, which Jackson
 * binds through the constructor.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.eventmodel.buildcache.BuildCacheConnector_1_0;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

@GradleVersion
@PluginVersion
public class BuildCacheConfiguration_1_0 implements EventData {

    public final BuildCacheConnector_1_0 local;
    public final BuildCacheConnector_1_0 remote;

    /**
     * Neither argument is checked, so either connector can be stored as null.
     */
    public BuildCacheConfiguration_1_0(
            @JsonProperty("local") BuildCacheConnector_1_0 local,
            @JsonProperty("remote") BuildCacheConnector_1_0 remote) {
        this.local = local;
        this.remote = remote;
    }

}
