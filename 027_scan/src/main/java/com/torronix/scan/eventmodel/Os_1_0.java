/*
 * Describes the operating system by family, name, version and architecture strings. All four pass
 * the Preconditions non-null check, and the annotation marks it from plugin version 1.0 with no
 * upper bound.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

@GradleVersion(since = "2.0")
@PluginVersion(since = "1.0")
public class Os_1_0 implements EventData {

    public final String family;

    public final String name;

    public final String version;

    public final String arch;

    @JsonCreator
    public Os_1_0(String family, String name, String version, String arch) {
        this.family = Preconditions.checkNotNull(family);
        this.name = Preconditions.checkNotNull(name);
        this.version = Preconditions.checkNotNull(version);
        this.arch = Preconditions.checkNotNull(arch);
    }

}
