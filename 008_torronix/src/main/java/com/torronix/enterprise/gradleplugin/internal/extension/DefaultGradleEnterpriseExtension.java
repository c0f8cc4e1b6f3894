package com.torronix.enterprise.gradleplugin.internal.extension;

import com.torronix.develocity.agent.gradle.internal.DevelocityConfigurationInternal;
import com.torronix.enterprise.gradleplugin.GradleEnterpriseExtension;
import com.torronix.scan.plugin.BuildScanExtension;

import javax.inject.Inject;

import org.gradle.api.Action;

/**
 * The gradleEnterprise extension over the develocity extension: the server settings are the
 * develocity ones, so a value set under either name is seen under both.
 */
public class DefaultGradleEnterpriseExtension implements GradleEnterpriseExtension {

    private final DevelocityConfigurationInternal configuration;
    private final BuildScanExtension buildScan;

    @Inject
    public DefaultGradleEnterpriseExtension(DevelocityConfigurationInternal configuration, BuildScanExtension buildScan) {
        this.configuration = configuration;
        this.buildScan = buildScan;
    }

    @Override
    public BuildScanExtension getBuildScan() {
        return buildScan;
    }

    @Override
    public void buildScan(Action<? super BuildScanExtension> action) {
        action.execute(buildScan);
    }

    @Override
    public void setServer(String server) {
        configuration.getServer().set(server);
    }

    @Override
    public String getServer() {
        return configuration.getServer().getOrNull();
    }

    @Override
    public void setAllowUntrustedServer(boolean allow) {
        configuration.getAllowUntrustedServer().set(allow);
    }

    @Override
    public boolean getAllowUntrustedServer() {
        return configuration.getAllowUntrustedServer().get();
    }

    @Override
    public void setAccessKey(String accessKey) {
        configuration.getAccessKey().set(accessKey);
    }

    @Override
    public String getAccessKey() {
        return configuration.getAccessKey().getOrNull();
    }
}
