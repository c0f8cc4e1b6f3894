/*
 * Copies the eight descriptive strings of a toolchain usage into a value object, so that
 * toolchains can serve as map or set keys. Equality and hash both go through the same field array,
 * so two keys are equal exactly when every field matches.
 */
package com.torronix.scan.plugin.internal.annotations;

import java.util.Arrays;
import java.util.Objects;

import org.gradle.jvm.toolchain.internal.operations.JavaToolchainUsageProgressDetails;

/**
 * A Java toolchain as Gradle describes its use; equal descriptions are one toolchain.
 */
final class JavaToolchainKey {

    final String javaVersion;
    final String javaVendor;
    final String runtimeName;
    final String runtimeVersion;
    final String jvmName;
    final String jvmVersion;
    final String jvmVendor;
    final String architecture;

    private JavaToolchainKey(JavaToolchainUsageProgressDetails.JavaToolchain toolchain) {
        this.javaVersion = toolchain.getJavaVersion();
        this.javaVendor = toolchain.getJavaVendor();
        this.runtimeName = toolchain.getRuntimeName();
        this.runtimeVersion = toolchain.getRuntimeVersion();
        this.jvmName = toolchain.getJvmName();
        this.jvmVersion = toolchain.getJvmVersion();
        this.jvmVendor = toolchain.getJvmVendor();
        this.architecture = toolchain.getArchitecture();
    }

    static JavaToolchainKey of(JavaToolchainUsageProgressDetails.JavaToolchain toolchain) {
        return new JavaToolchainKey(toolchain);
    }

    /**
     * Both equals and hashCode read this array, so a field added to the class has to be added here
     * too, or keys that differ in that field would compare equal.
     */
    private Object[] fields() {
        return new Object[]{javaVersion, javaVendor, runtimeName, runtimeVersion, jvmName, jvmVersion, jvmVendor, architecture};
    }

    @Override
    public boolean equals(Object o) {
        // Arrays.equals compares element by element with null handling, so null fields compare
        // equal to null instead of throwing.
        return o instanceof JavaToolchainKey && Arrays.equals(fields(), ((JavaToolchainKey) o).fields());
    }

    @Override
    public int hashCode() {
        // Objects.hash takes the array as its varargs parameter, so the hash is computed over the
        // eight fields, which keeps it consistent with equals.
        return Objects.hash(fields());
    }
}
