/*
 * Event holding total and used system memory, bound from JSON through the annotated constructor;
 * equals, hashCode and toString all use both values.
 */
package com.torronix.idea.events;

import com.torronix.obfuscation.Keep;
import com.torronix.scan.eventmodel.gradle.PluginVersion;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Objects;

@Keep
@PluginVersion(since = "4.1")
public class SystemMemoryEvent_1_0 implements IdeaEvent {

    public final long totalMemory;
    /**
     * Nothing checks that usedMemory stays within totalMemory; both values are stored as received.
     */
    public final long usedMemory;

    @JsonCreator
    public SystemMemoryEvent_1_0(long totalMemory, long usedMemory) {
        this.totalMemory = totalMemory;
        this.usedMemory = usedMemory;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SystemMemoryEvent_1_0 that = (SystemMemoryEvent_1_0) o;
        // Equal only for the exact same class with both memory values matching.
        return this.totalMemory == that.totalMemory && this.usedMemory == that.usedMemory;
    }

    @Override
    public int hashCode() {
        return Objects.hash(totalMemory, usedMemory);
    }

    @Override
    public String toString() {
        return "SystemMemoryEvent_1_0{" +
            "totalMemory=" + totalMemory +
            ", usedMemory=" + usedMemory +
            '}';
    }
}
