package com.torronix.scan.model.build.module;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class ModuleIdentity implements Reportable {

    public final String group;
    public final String name;
    public final String version;

    public ModuleIdentity(String group, String name, String version) {
        this.group = group;
        this.name = name;
        this.version = version;
    }

    @Override
    public String toString() {
        return "ModuleIdentity{" + "group=" + group + ", name=" + name + ", version=" + version + "}";
    }
}
