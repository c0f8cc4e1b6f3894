/*
 * Immutable Reportable record of nine JVM description strings, taken by position as version,
 * vendor, runtimeName, runtimeVersion, classVersion, vmInfo, vmName, vmVersion, vmVendor. Because
 * all are strings, the compiler cannot catch two swapped arguments, and none is checked for null.
 */
package com.torronix.scan.eventmodel.sbt;

import com.torronix.scan.model.Reportable;

public final class SbtJvm_1_0 implements Reportable {

    public final String version;
    public final String vendor;
    public final String runtimeName;
    public final String runtimeVersion;
    public final String classVersion;
    public final String vmInfo;
    public final String vmName;
    public final String vmVersion;
    public final String vmVendor;

    public SbtJvm_1_0(String version, String vendor, String runtimeName, String runtimeVersion, String classVersion, String vmInfo, String vmName, String vmVersion, String vmVendor) {
        this.version = version;
        this.vendor = vendor;
        this.runtimeName = runtimeName;
        this.runtimeVersion = runtimeVersion;
        this.classVersion = classVersion;
        this.vmInfo = vmInfo;
        this.vmName = vmName;
        this.vmVersion = vmVersion;
        this.vmVendor = vmVendor;
    }
}
