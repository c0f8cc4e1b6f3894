package com.torronix.enterprise.gradleplugin.internal.extension;

import com.torronix.enterprise.gradleplugin.GradleEnterpriseBuildCache;
import com.torronix.enterprise.gradleplugin.internal.buildcache.ConfiguredBuildCache;
import com.torronix.scan.plugin.BuildScanExtension;

import javax.inject.Inject;

import org.gradle.api.Action;

/**
 * Facade that forwards every setting to the one wrapped build scan extension. Values set here and
 * values set through buildScan therefore share the same state.
 */
public class DefaultGradleEnterpriseExtension implements GradleEnterpriseExtensionWithHiddenFeatures {
    private final DefaultBuildScanExtension buildScanImpl;

    @Inject
    public DefaultGradleEnterpriseExtension(DefaultBuildScanExtension buildScan) {
        this.buildScanImpl = buildScan;
    }

    @Override
    public BuildScanExtension getBuildScan() {
        return this.buildScanImpl;
    }

    @Override
    public void setAccessKey(String accessKey) {
        buildScanImpl.settings.setAccessKey(accessKey);
    }

    @Override
    public void buildScan(Action<? super BuildScanExtension> action) {
        // The action runs right away against the wrapped extension; it is not deferred.
        action.execute(buildScanImpl);
    }

    @Override
    public void setServer(String server) {
        buildScanImpl.setServer(server);
    }

    @Override
    public String getServer() {
        return buildScanImpl.getServer();
    }

    @Override
    public void setProjectId(String projectId) {
        this.buildScanImpl.settings.setProjectId(projectId);
    }

    @Override
    public String getProjectId() {
        // The project id is stored wrapped. Unwrap its value, or return null when none was set.
        return this.buildScanImpl.settings.getProjectId() == null ? null : this.buildScanImpl.settings.getProjectId().value;
    }

    @Override
    public void setAllowUntrustedServer(boolean allow) {
        buildScanImpl.setAllowUntrustedServer(allow);
    }

    @Override
    public boolean getAllowUntrustedServer() {
        return buildScanImpl.getAllowUntrustedServer();
    }

    @Override
    public String getAccessKey() {
        return this.buildScanImpl.settings.getAccessKey();
    }

    @Override
    public void addHttpHeader(String name, String value) {
        buildScanImpl.stateAccess.getLazyConfiguration().configuration.headers.add(name, value);
    }

    @Override
    public Class<? extends GradleEnterpriseBuildCache> getBuildCache() {
        // Returns the class itself, not an instance.
        return ConfiguredBuildCache.class;
    }
}
