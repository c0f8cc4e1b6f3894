/*
 * Records the operating system's family, name, version and architecture as four required strings,
 * each bound from the JSON property of the same name.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

@PluginVersion
@GradleVersion
public class Os_1_0 implements EventData {
    public final String family;
    public final String name;
    public final String version;
    public final String arch;

    public Os_1_0(@JsonProperty("family") String family,
                  @JsonProperty("name") String name,
                  @JsonProperty("version") String version,
                  @JsonProperty("arch") String arch) {

        // The checks run in field order, so the first null throws NullPointerException; empty
        // strings pass.
        this.family = Preconditions.checkNotNull(family);
        this.name = Preconditions.checkNotNull(name);
        this.version = Preconditions.checkNotNull(version);
        this.arch = Preconditions.checkNotNull(arch);
    }
}
