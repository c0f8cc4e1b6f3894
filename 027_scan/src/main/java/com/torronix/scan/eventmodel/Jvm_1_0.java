package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

import static com.torronix.scan.eventmodel.Preconditions.checkNotNull;

/**
 * Nine string properties of the running JVM, all required; none is optional.
 */
@GradleVersion(since = "2.0")
@PluginVersion(since = "1.0")
public class Jvm_1_0 implements EventData {

    public final String version;
    public final String vendor;
    public final String runtimeName;
    public final String runtimeVersion;
    public final String classVersion;
    public final String vmInfo;
    public final String vmName;
    public final String vmVersion;
    public final String vmVendor;

    @JsonCreator
    public Jvm_1_0(
        final String version,
        final String vendor,
        final String runtimeName,
        final String runtimeVersion,
        final String classVersion,
        final String vmInfo,
        final String vmName,
        final String vmVersion,
        final String vmVendor) {

        // Checked in declaration order; the first null argument stops construction before later
        // fields are examined.
        this.version = checkNotNull(version);
        this.vendor = checkNotNull(vendor);
        this.runtimeName = checkNotNull(runtimeName);
        this.runtimeVersion = checkNotNull(runtimeVersion);
        this.classVersion = checkNotNull(classVersion);
        this.vmInfo = checkNotNull(vmInfo);
        this.vmName = checkNotNull(vmName);
        this.vmVersion = checkNotNull(vmVersion);
        this.vmVendor = checkNotNull(vmVendor);
    }

    @Override
    public String toString() {
        // Each value is quoted, so an empty string shows as '' and stays visible.
        return "Jvm_1_0{" +
            "version='" + version + '\'' +
            ", vendor='" + vendor + '\'' +
            ", runtimeName='" + runtimeName + '\'' +
            ", runtimeVersion='" + runtimeVersion + '\'' +
            ", classVersion='" + classVersion + '\'' +
            ", vmInfo='" + vmInfo + '\'' +
            ", vmName='" + vmName + '\'' +
            ", vmVersion='" + vmVersion + '\'' +
            ", vmVendor='" + vmVendor + '\'' +
            '}';
    }

}
