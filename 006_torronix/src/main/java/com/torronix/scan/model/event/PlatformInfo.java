package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class PlatformInfo implements Reportable {

    public final String family;
    public final String name;
    public final String version;
    public final String arch;

    public PlatformInfo(String family, String name, String version, String arch) {
        this.family = family;
        this.name = name;
        this.version = version;
        this.arch = arch;
    }

    @Override
    public String toString() {
        return "PlatformInfo{" + "family=" + family + ", name=" + name + ", version=" + version + ", arch=" + arch + "}";
    }
}
