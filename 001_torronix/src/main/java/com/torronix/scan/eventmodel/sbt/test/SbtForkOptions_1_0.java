/*
 * A set of fork options under a long id. Java home and working directory are SbtFileRef_1_0
 * values, so each path is tied to a root kind. A list of JVM option strings, kept by reference,
 * completes it.
 */
package com.torronix.scan.eventmodel.sbt.test;

import com.torronix.scan.eventmodel.sbt.file.SbtFileRef_1_0;
import com.torronix.scan.model.Reportable;

import java.util.List;

public final class SbtForkOptions_1_0 implements Reportable {

    public final long id;
    public final SbtFileRef_1_0 javaHome;
    public final SbtFileRef_1_0 workingDirectory;
    public final List<String> jvmOptions;

    public SbtForkOptions_1_0(long id, SbtFileRef_1_0 javaHome, SbtFileRef_1_0 workingDirectory, List<String> jvmOptions) {
        this.id = id;
        this.javaHome = javaHome;
        this.workingDirectory = workingDirectory;
        this.jvmOptions = jvmOptions;
    }
}
