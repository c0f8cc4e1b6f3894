/*
 * Carries a toolchain's long id and eight descriptive strings, all set once by the Jackson
 * constructor in parameter order. No equals or hashCode is defined, so two toolchains with
 * identical fields are still different objects to a set or map.
 */
package com.torronix.scan.eventmodel.java;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.eventmodel.HashId;

/**
 * A Java toolchain the build used, under its id: the Java version and vendor, the runtime's and
 * the JVM's name and version, the JVM's vendor and the architecture.
 */
public class JavaToolchain_1_0 implements EventData {

    public final long id;
    public final String javaVersion;
    public final String javaVendor;
    public final String runtimeName;
    public final String runtimeVersion;
    public final String jvmName;
    public final String jvmVersion;
    public final String jvmVendor;
    public final String architecture;

    /**
     * The eight strings are stored without checks, so any of them may be null.
     */
    @JsonCreator
    public JavaToolchain_1_0(@HashId long id, String javaVersion, String javaVendor, String runtimeName, String runtimeVersion,
                             String jvmName, String jvmVersion, String jvmVendor, String architecture) {
        this.id = id;
        this.javaVersion = javaVersion;
        this.javaVendor = javaVendor;
        this.runtimeName = runtimeName;
        this.runtimeVersion = runtimeVersion;
        this.jvmName = jvmName;
        this.jvmVersion = jvmVersion;
        this.jvmVendor = jvmVendor;
        this.architecture = architecture;
    }

    @Override
    public String toString() {
        // Each string is wrapped in single quotes and the id is not, so a null javaVersion with id
        // 4 prints as id=4, javaVersion='null'.
        return "JavaToolchain_1_0{id=" + id + ", javaVersion='" + javaVersion + "', javaVendor='" + javaVendor + "', runtimeName='" + runtimeName
            + "', runtimeVersion='" + runtimeVersion + "', jvmName='" + jvmName + "', jvmVersion='" + jvmVersion + "', jvmVendor='" + jvmVendor
            + "', architecture='" + architecture + "'}";
    }
}
