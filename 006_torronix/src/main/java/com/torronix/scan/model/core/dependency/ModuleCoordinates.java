package com.torronix.scan.model.core.dependency;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class ModuleCoordinates implements Reportable {

    public final String group;
    public final String module;
    public final String version;

    public ModuleCoordinates(String group, String module, String version) {
        this.group = group;
        this.module = module;
        this.version = version;
    }

    @Override
    public String toString() {
        return "ModuleCoordinates{" + "group=" + group + ", module=" + module + ", version=" + version + "}";
    }
}
