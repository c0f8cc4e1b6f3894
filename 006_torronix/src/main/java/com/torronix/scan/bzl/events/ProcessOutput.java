package com.torronix.scan.bzl.events;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class ProcessOutput implements Reportable {

    public final String stdout;
    public final String stderr;

    public ProcessOutput(String stdout, String stderr) {
        this.stdout = stdout;
        this.stderr = stderr;
    }

    @Override
    public String toString() {
        return "ProcessOutput{" + "stdout=" + stdout + ", stderr=" + stderr + "}";
    }
}
