/*
 * Pairs the local and remote build cache connector descriptions into one event.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.buildcache.BuildCacheConnector_1_0;

@GradleVersion(since = "4.0")
@PluginVersion(since = "1.8")
public class BuildCacheConfiguration_1_0 implements EventData {

    public final BuildCacheConnector_1_0 local;
    public final BuildCacheConnector_1_0 remote;

    @JsonCreator
    public BuildCacheConfiguration_1_0(BuildCacheConnector_1_0 local, BuildCacheConnector_1_0 remote) {
        // Neither connector is checked or annotated @Nullable here; both are stored exactly as
        // passed in and printed through their own toString.
        this.local = local;
        this.remote = remote;
    }

    @Override
    public String toString() {
        return "BuildCacheConfiguration_1_0{" +
                "local=" + local +
                ", remote=" + remote +
                '}';
    }

}
