/*
 * An immutable record of one process in a sample, equal to another only when all five fields
 * match.
 */
package com.torronix.scan.plugin.internal.resourceusage.data;

import com.torronix.scan.plugin.internal.resourceusage.model.ProcessRole;

import java.util.Objects;

/**
 * One process of a sample. The pid with the start time tells a process apart from a later one
 * reusing its pid.
 */
public final class ProcessInfo {

    public final int processId;
    public final String name;
    public final String displayName;
    public final ProcessRole role;
    public final long startTime;

    public ProcessInfo(int processId, String name, String displayName, ProcessRole role, long startTime) {
        this.processId = processId;
        this.name = name;
        this.displayName = displayName;
        this.role = role;
        this.startTime = startTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass comparison, so only another ProcessInfo can be equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ProcessInfo that = (ProcessInfo) o;
        // The same pid and start time with a different name, display name or role is still
        // unequal; Objects.equals lets either name be null.
        return processId == that.processId && startTime == that.startTime && Objects.equals(name, that.name)
            && Objects.equals(displayName, that.displayName) && role == that.role;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields as equals, keeping equal instances in one bucket.
        return Objects.hash(processId, name, displayName, role, startTime);
    }
}
