/*
 * Identifies a module component by its group, module and version strings, any of which may be null
 * in equals and hashCode. Its equals requires the exact same runtime class, so an instance never
 * equals one of a subclass even with matching strings.
 */
package com.torronix.scan.eventmodel.dependencies;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * Module identity made of group, module and version.
 */
public class ModuleComponentIdentity_1_0 implements ComponentIdentity {

    public final String group;
    public final String module;
    public final String version;

    @JsonCreator
    public ModuleComponentIdentity_1_0(String group, String module, String version) {
        this.group = group;
        this.module = module;
        this.version = version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ModuleComponentIdentity_1_0 that = (ModuleComponentIdentity_1_0) o;
        if (group != null ? !group.equals(that.group) : that.group != null) return false;
        if (module != null ? !module.equals(that.module) : that.module != null) return false;
        return version != null ? version.equals(that.version) : that.version == null;
    }

    @Override
    public int hashCode() {
        // Null fields add 0; for group "a" with the rest null, 97 becomes 31 * 97 = 3007 and then
        // 31 * 3007 = 93217.
        int result = group != null ? group.hashCode() : 0;
        result = 31 * result + (module != null ? module.hashCode() : 0);
        result = 31 * result + (version != null ? version.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ModuleComponentIdentity_1_0{" +
            "group='" + group + '\'' +
            ", module='" + module + '\'' +
            ", version='" + version + '\'' +
            '}';
    }
}
