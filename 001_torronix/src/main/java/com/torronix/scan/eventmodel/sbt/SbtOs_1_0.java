/*
 * Immutable holder of four operating-system strings: family, name, version and architecture. The
 * constructor sets each once as a public final field.
 */
package com.torronix.scan.eventmodel.sbt;

import com.torronix.scan.model.Reportable;

public final class SbtOs_1_0 implements Reportable {

    public final String family;
    public final String name;
    public final String version;
    public final String arch;

    public SbtOs_1_0(String family, String name, String version, String arch) {
        this.family = family;
        this.name = name;
        this.version = version;
        this.arch = arch;
    }
}
