/*
 * Event carrying a snapshot of memory use and CPU load for the build process and for its child
 * processes, bound from JSON through the annotated constructor. equals compares all four primitive
 * fields, hashCode hashes the same four, and toString lists them for logging.
 */
package com.torronix.idea.events;

import com.torronix.obfuscation.Keep;
import com.torronix.scan.eventmodel.gradle.PluginVersion;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Objects;

@Keep
@PluginVersion(since = "4.1")
public class ProcessesEvent_1_0 implements IdeaEvent {

    public final long buildProcessMemory;
    public final long buildChildProcessesMemory;
    /**
     * No range is enforced on the load values; whatever the sender reports is stored unchanged.
     */
    public final int buildProcessCpuLoad;
    public final int buildChildProcessesCpuLoad;

    @JsonCreator
    public ProcessesEvent_1_0(long buildProcessMemory,
                              long buildChildProcessesMemory,
                              int buildProcessCpuLoad,
                              int buildChildProcessesCpuLoad) {
        this.buildProcessMemory = buildProcessMemory;
        this.buildChildProcessesMemory = buildChildProcessesMemory;
        this.buildProcessCpuLoad = buildProcessCpuLoad;
        this.buildChildProcessesCpuLoad = buildChildProcessesCpuLoad;
    }

    @Override
    public boolean equals(Object o) {
        // Uses an exact class match rather than instanceof, so an instance of a subclass never
        // equals an instance of this type.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ProcessesEvent_1_0 that = (ProcessesEvent_1_0) o;
        return this.buildProcessMemory == that.buildProcessMemory
            && this.buildChildProcessesMemory == that.buildChildProcessesMemory
            && this.buildProcessCpuLoad == that.buildProcessCpuLoad
            && this.buildChildProcessesCpuLoad == that.buildChildProcessesCpuLoad;
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes the four values into an array, and it agrees with equals because it
        // uses the same fields.
        return Objects.hash(
            buildProcessMemory, buildChildProcessesMemory, buildProcessCpuLoad, buildChildProcessesCpuLoad
        );
    }

    @Override
    public String toString() {
        return "ProcessesEvent_1_0{" +
            "buildProcessMemory=" + buildProcessMemory +
            ", buildChildProcessesMemory=" + buildChildProcessesMemory +
            ", buildProcessCpuLoad=" + buildProcessCpuLoad +
            ", buildChildProcessesCpuLoad=" + buildChildProcessesCpuLoad +
            '}';
    }
}
