/*
 * Stores the task id, the toolchain id and the tool's name exactly as given to the Jackson
 * constructor; it defines only toString, so instances compare by reference.
 */
package com.torronix.scan.eventmodel.java;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.eventmodel.HashId;

/**
 * A task used a tool (compiler, launcher, javadoc) of a Java toolchain.
 */
public class JavaToolchainUsage_1_0 implements EventData {

    public final long task;
    public final long toolchain;
    public final String toolName;

    @JsonCreator
    public JavaToolchainUsage_1_0(@HashId long task, @HashId long toolchain, String toolName) {
        this.task = task;
        this.toolchain = toolchain;
        this.toolName = toolName;
    }

    @Override
    public String toString() {
        // The tool name is quoted, so a null name prints as toolName='null'.
        return "JavaToolchainUsage_1_0{task=" + task + ", toolchain=" + toolchain + ", toolName='" + toolName + "'}";
    }
}
