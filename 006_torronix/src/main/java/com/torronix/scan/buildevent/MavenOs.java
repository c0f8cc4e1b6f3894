/*
 * Immutable event record describing an operating system by family, name, version and architecture.
 * All four are strings passed through Preconditions2.checkNotNull when Jackson calls the
 * @JsonCreator constructor.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.Reportable;

@Since(version = "3.3.1")
@EventVersion(version = "1.0")
public class MavenOs implements Reportable {
    public final String family;
    public final String name;
    public final String version;
    public final String arch;

    @JsonCreator
    public MavenOs(String family, String name, String version, String arch) {
        // The checks run in parameter order, so the first problem argument found is the earliest
        // one in the list.
        this.family = Preconditions2.checkNotNull(family);
        this.name = Preconditions2.checkNotNull(name);
        this.version = Preconditions2.checkNotNull(version);
        this.arch = Preconditions2.checkNotNull(arch);
    }

    @Override
    public String toString() {
        return "MvnOs_1_0{" +
            "family='" + family + '\'' +
            ", name='" + name + '\'' +
            ", version='" + version + '\'' +
            ", arch='" + arch + '\'' +
            '}';
    }
}
