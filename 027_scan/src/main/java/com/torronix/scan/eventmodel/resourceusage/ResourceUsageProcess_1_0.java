/*
 * Stores a process's int pid, its name and display name, and whether it is the build itself, a
 * descendant or another process, all as given to the Jackson constructor; only toString is
 * defined, and it quotes the two names.
 */
package com.torronix.scan.eventmodel.resourceusage;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * A process among the top users of CPU or memory in some sample.
 */
public class ResourceUsageProcess_1_0 {

    public final int pid;
    public final String name;
    public final String displayName;
    public final ResourceUsageProcessType_1 type;

    @JsonCreator
    public ResourceUsageProcess_1_0(int pid, String name, String displayName, ResourceUsageProcessType_1 type) {
        this.pid = pid;
        this.name = name;
        this.displayName = displayName;
        this.type = type;
    }

    @Override
    public String toString() {
        return "ResourceUsageProcess_1_0{pid=" + pid + ", name='" + name + "', displayName='" + displayName + "', type=" + type + '}';
    }
}
