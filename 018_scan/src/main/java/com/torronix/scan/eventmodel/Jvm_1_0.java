/*
 * Describes the running JVM with nine required strings: the language version and vendor, the
 * runtime name and version, the class file version, and the VM's info, name, version and vendor.
 * Each value is bound from the JSON property of the same name.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

@PluginVersion
@GradleVersion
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

    public Jvm_1_0(
            @JsonProperty("version") String version,
            @JsonProperty("vendor") String vendor,
            @JsonProperty("runtimeName") String runtimeName,
            @JsonProperty("runtimeVersion") String runtimeVersion,
            @JsonProperty("classVersion") String classVersion,
            @JsonProperty("vmInfo") String vmInfo,
            @JsonProperty("vmName") String vmName,
            @JsonProperty("vmVersion") String vmVersion,
            @JsonProperty("vmVendor") String vmVendor) {

        // The checks run in field order, so the first null argument throws NullPointerException
        // and later ones are not examined; empty strings pass.
        this.version = Preconditions.checkNotNull(version);
        this.vendor = Preconditions.checkNotNull(vendor);
        this.runtimeName = Preconditions.checkNotNull(runtimeName);
        this.runtimeVersion = Preconditions.checkNotNull(runtimeVersion);
        this.classVersion = Preconditions.checkNotNull(classVersion);
        this.vmInfo = Preconditions.checkNotNull(vmInfo);
        this.vmName = Preconditions.checkNotNull(vmName);
        this.vmVersion = Preconditions.checkNotNull(vmVersion);
        this.vmVendor = Preconditions.checkNotNull(vmVendor);
    }
}
