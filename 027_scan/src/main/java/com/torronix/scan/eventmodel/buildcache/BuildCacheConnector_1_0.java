package com.torronix.scan.eventmodel.buildcache;

import com.torronix.scan.eventmodel.Utils;

import java.util.Map;

/**
 * One build cache (local or remote) as the build describes it: type, implementation class,
 * configuration and push setting, all null when the build gave no description, and whether it is
 * enabled.
 */
public class BuildCacheConnector_1_0 {

    public final String type;
    public final String className;
    public final Map<String, String> config;
    public final Boolean push;
    public final boolean enabled;

    public BuildCacheConnector_1_0(String type, String className, Map<String, String> config, Boolean push, boolean enabled) {
        this.type = type;
        this.className = className;
        this.config = config;
        this.push = push;
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        return "BuildCacheConnector_1_0{" +
            "type='" + type + '\'' +
            ", className='" + className + '\'' +
            ", config=" + Utils.asStableString(config) +
            ", push=" + push +
            ", enabled=" + enabled +
            '}';
    }
}
