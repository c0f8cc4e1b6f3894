package com.torronix.enterprise.gradleplugin;

import com.torronix.scan.plugin.BuildScanExtension;

import org.gradle.api.Action;

/**
 * The {@code gradleEnterprise} extension of the older plugin ids: the server the build talks to
 * and its build scan settings.
 */
public interface GradleEnterpriseExtension {

    BuildScanExtension getBuildScan();

    void buildScan(Action<? super BuildScanExtension> action);

    void setServer(String server);

    String getServer();

    void setAllowUntrustedServer(boolean allow);

    boolean getAllowUntrustedServer();

    void setProjectId(String projectId);

    String getProjectId();

    void setAccessKey(String accessKey);

    String getAccessKey();

    /**
     * A header sent with every request to the server.
     */
    void addHttpHeader(String name, String value);

    Class<? extends GradleEnterpriseBuildCache> getBuildCache();
}
