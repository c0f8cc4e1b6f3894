package com.torronix.scan.plugin.internal.resourceusage.capture.samplers;

import com.torronix.scan.plugin.internal.dep.oshi.software.os.OSProcess;

/**
 * A process across listings: its pid with its start time, so a later process reusing the pid is
 * another one.
 */
final class ProcessIdentity {

    private final int processId;
    private final long startTime;

    private ProcessIdentity(int processId, long startTime) {
        this.processId = processId;
        this.startTime = startTime;
    }

    static ProcessIdentity of(OSProcess process) {
        return new ProcessIdentity(process.getProcessID(), process.getStartTime());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ProcessIdentity)) {
            return false;
        }
        ProcessIdentity that = (ProcessIdentity) o;
        return processId == that.processId && startTime == that.startTime;
    }

    @Override
    public int hashCode() {
        return 31 * processId + Long.hashCode(startTime);
    }
}
