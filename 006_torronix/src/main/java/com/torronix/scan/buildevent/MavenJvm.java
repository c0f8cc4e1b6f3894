/*
 * Immutable event record that describes a JVM with nine strings: version and vendor, runtime name
 * and version, class version, and four VM fields. Jackson fills them through the @JsonCreator
 * constructor, and toString lists every one.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.Reportable;

@Since(version = "3.3.1")
@EventVersion(version = "1.0")
public class MavenJvm implements Reportable {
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
    public MavenJvm(String version, String vendor, String runtimeName, String runtimeVersion, String classVersion, String vmInfo, String vmName, String vmVersion, String vmVendor) {
        // All nine arguments go through Preconditions2.checkNotNull in declaration order. The
        // value it returns is the one stored. This differs from the classes whose @Describe fields
        // skip the check.
        this.version = Preconditions2.checkNotNull(version);
        this.vendor = Preconditions2.checkNotNull(vendor);
        this.runtimeName = Preconditions2.checkNotNull(runtimeName);
        this.runtimeVersion = Preconditions2.checkNotNull(runtimeVersion);
        this.classVersion = Preconditions2.checkNotNull(classVersion);
        this.vmInfo = Preconditions2.checkNotNull(vmInfo);
        this.vmName = Preconditions2.checkNotNull(vmName);
        this.vmVersion = Preconditions2.checkNotNull(vmVersion);
        this.vmVendor = Preconditions2.checkNotNull(vmVendor);
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes. An empty string therefore shows as '' and stays
        // visible in the output instead of vanishing between commas.
        return "MvnJvm_1_0{" +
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
