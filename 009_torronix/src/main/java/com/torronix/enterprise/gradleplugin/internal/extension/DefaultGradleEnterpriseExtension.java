/*
 * Exposes the enterprise extension's settings by forwarding each one to the build scan extension
 * implementation, so both extensions read and write one shared settings state. Accessors go either
 * through buildScanImpl's own setters and getters or straight into its settings object. buildScan
 * is the public-facing extension handed to callers and actions, and no other state is kept here.
 */
package com.torronix.enterprise.gradleplugin.internal.extension;

import com.torronix.enterprise.gradleplugin.GradleEnterpriseBuildCache;
import com.torronix.enterprise.gradleplugin.internal.buildcache.ConfiguredBuildCache;
import com.torronix.scan.plugin.BuildScanExtension;

import java.util.function.Supplier;

import javax.inject.Inject;

import org.gradle.api.Action;

public class DefaultGradleEnterpriseExtension implements GradleEnterpriseExtensionWithHiddenFeatures {
    /**
     * Backing implementation whose settings, state access and server accessors hold every value
     * this class reads or writes.
     */
    private final DefaultBuildScanExtension buildScanImpl;
    /**
     * Instance returned by getBuildScan and passed to buildScan actions; it is injected separately
     * from buildScanImpl.
     */
    private final BuildScanExtension buildScan;

    /**
     * The settings go to the build scan extension itself; its block is the one the build sees
     * (which may report its use as deprecated).
     */
    @Inject
    public DefaultGradleEnterpriseExtension(DefaultBuildScanExtension buildScanImpl, BuildScanExtension buildScan) {
        this.buildScanImpl = buildScanImpl;
        this.buildScan = buildScan;
    }

    @Override
    public BuildScanExtension getBuildScan() {
        return this.buildScan;
    }

    @Override
    public void setAccessKey(String accessKey) {
        buildScanImpl.settings.setAccessKey(accessKey);
    }

    @Override
    public void buildScan(Action<? super BuildScanExtension> action) {
        action.execute(buildScan);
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
        // The project id is stored wrapped; a null wrapper maps to null, otherwise its value field
        // is returned.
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
        // Headers are added to the lazily obtained configuration of the build scan state, so they
        // apply wherever that configuration is later read.
        buildScanImpl.stateAccess.getLazyConfiguration().configuration.headers.add(name, value);
    }

    /**
     * The value is read when the header is added.
     */
    @Override
    public void addHttpHeader(String name, Supplier<String> value) {
        addHttpHeader(name, value.get());
    }

    @Override
    public Class<? extends GradleEnterpriseBuildCache> getBuildCache() {
        // Returns the cache type itself rather than an instance, for callers that register or
        // configure it by type.
        return ConfiguredBuildCache.class;
    }
}
