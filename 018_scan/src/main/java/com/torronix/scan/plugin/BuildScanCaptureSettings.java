package com.torronix.scan.plugin;

/**
 * What of the build, beyond its structure, goes into the scan.
 */
public interface BuildScanCaptureSettings {

    void setTaskInputFiles(boolean capture);

    boolean isTaskInputFiles();

    void setBuildLogging(boolean capture);

    boolean isBuildLogging();

    void setTestLogging(boolean capture);

    boolean isTestLogging();

    void setResourceUsage(boolean capture);

    boolean isResourceUsage();
}
