package com.torronix.enterprise.gradleplugin.internal.extension;

import com.torronix.develocity.agent.gradle.internal.DevelocityConfigurationInternal;
import com.torronix.develocity.agent.gradle.internal.StateAccess;
import com.torronix.enterprise.gradleplugin.GradleEnterpriseExtension;
import com.torronix.scan.plugin.BuildScanExtension;

import javax.inject.Inject;

import org.gradle.api.Action;

/**
 * The gradleEnterprise extension over the develocity extension: the server settings go through the
 * buildScan block to the develocity ones, so a value set under any of the names is seen under all.
 */
public class DefaultGradleEnterpriseExtension implements GradleEnterpriseExtension {

    private final StateAccess stateAccess;
    private final DevelocityConfigurationInternal configuration;
    private final BuildScanExtension buildScan;

    @Inject
    public DefaultGradleEnterpriseExtension(StateAccess stateAccess, DevelocityConfigurationInternal configuration, BuildScanExtension buildScan) {
        this.stateAccess = stateAccess;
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
        buildScan.setServer(server);
    }

    @Override
    public String getServer() {
        return buildScan.getServer();
    }

    @Override
    public void setAllowUntrustedServer(boolean allow) {
        buildScan.setAllowUntrustedServer(allow);
    }

    @Override
    public boolean getAllowUntrustedServer() {
        return buildScan.getAllowUntrustedServer();
    }

    @Override
    public void setAccessKey(String accessKey) {
        configuration.getAccessKey().set(accessKey);
    }

    @Override
    public String getAccessKey() {
        return configuration.getAccessKey().getOrNull();
    }

    @Override
    public void addHttpHeader(String name, String value) {
        stateAccess.getLazyConfiguration().configuration.headers.add(name, value);
    }
}
