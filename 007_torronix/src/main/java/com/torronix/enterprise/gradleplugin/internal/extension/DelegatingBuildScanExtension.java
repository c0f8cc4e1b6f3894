/*
 * Wraps an injected InternalBuildScanExtension behind the GradleEnterpriseExtension type. It
 * forwards the server URL, untrusted-server flag and access key to the wrapped object and hands
 * that same object out from getExtension and getBuildScan. buildScan runs its action right away on
 * the wrapped object. getInternalBuildScan returns null and close does nothing.
 */
package com.torronix.enterprise.gradleplugin.internal.extension;

import com.torronix.scan.plugin.BuildScanExtension;
import com.torronix.scan.plugin.internal.buildscan.handle.InternalBuildScanHandle;

import javax.inject.Inject;

import org.gradle.api.Action;

public class DelegatingBuildScanExtension implements GradleEnterpriseExtension {

    /**
     * Holds no server state of its own: every server getter and setter goes through this object,
     * so values set here and through buildScan(...) are the same values.
     */
    private final InternalBuildScanExtension buildScan;

    @Inject
    public DelegatingBuildScanExtension(InternalBuildScanExtension buildScan) {
        this.buildScan = buildScan;
    }

    @Override
    public InternalBuildScanHandle getInternalBuildScan() {
        // Always null, so callers cannot get a handle from this class.
        return null;
    }

    @Override
    public InternalBuildScanExtension getExtension() {
        return buildScan;
    }

    @Override
    public void close() {
    }

    @Override
    public void buildScan(Action<? super BuildScanExtension> config) {
        // Executes synchronously on the wrapped instance itself, so settings changed inside the
        // action are exactly what this class's getters return afterwards.
        config.execute(buildScan);
    }

    @Override
    public void setServer(String serverUrl) {
        buildScan.setServer(serverUrl);
    }

    @Override
    public String getServer() {
        return buildScan.getServer();
    }

    @Override
    public void setAllowUntrustedServer(boolean allowUntrustedServer) {
        buildScan.setAllowUntrustedServer(allowUntrustedServer);
    }

    @Override
    public boolean getAllowUntrustedServer() {
        return buildScan.getAllowUntrustedServer();
    }

    @Override
    public void setAccessKey(String accessKey) {
        buildScan.setAccessKey(accessKey);
    }

    @Override
    public String getAccessKey() {
        return buildScan.getAccessKey();
    }

    @SuppressWarnings("deprecation")
    @Override
    public BuildScanExtension getBuildScan() {
        // Returns the same instance as getExtension.
        return getExtension();
    }

}
