/*
 * Wraps the top-level extension of the older surface so that connection, access-key, cache and
 * header settings reach the inner implementation through delegateWithDeprecation, using the same
 * prefix pair as the build scan wrapper. The paths here carry no buildScan part because these
 * settings sit at the top level. The build scan getter and its configure method skip the helper
 * and forward directly.
 */
package com.torronix.enterprise.gradleplugin.internal.extension;

import com.torronix.develocity.agent.deprecation.DeprecationCollector;
import com.torronix.enterprise.gradleplugin.GradleEnterpriseBuildCache;
import com.torronix.scan.plugin.BuildScanExtension;

import java.io.Serializable;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.inject.Inject;

import org.gradle.api.Action;
import org.gradle.api.provider.Provider;

public class GradleEnterpriseExtensionDelegate implements GradleEnterpriseExtensionInternal, DeprecatedExtensionAliases {

    private final GradleEnterpriseExtensionInternal delegate;
    /**
     * Only returned to the interface through getDeprecationCollector; no other member of this
     * class reads it.
     */
    private final Provider<DeprecationCollector> deprecationCollector;

    @Inject
    public GradleEnterpriseExtensionDelegate(GradleEnterpriseExtensionInternal delegate, Provider<DeprecationCollector> deprecationCollector) {
        this.delegate = delegate;
        this.deprecationCollector = deprecationCollector;
    }

    @Override
    public Provider<DeprecationCollector> getDeprecationCollector() {
        return deprecationCollector;
    }

    @Override
    public String getDeprecatedExtensionPrefix() {
        return "gradleEnterprise";
    }

    @Override
    public String getReplacementExtensionPrefix() {
        return "develocity";
    }

    @Override
    public BuildScanExtension getBuildScan() {
        // Returned straight from the inner extension with no deprecation step, so the behaviour of
        // build scan settings depends on the object the inner extension returns.
        return delegate.getBuildScan();
    }

    @Override
    public void buildScan(Action<? super BuildScanExtension> action) {
        // The action is passed unchanged to the inner configure method.
        delegate.buildScan(action);
    }

    @Override
    public void setServer(String server) {
        delegateWithDeprecation((Consumer<String> & Serializable) delegate::setServer, server, "server");
    }

    @Override
    public String getServer() {
        return delegateWithDeprecation((Supplier<String> & Serializable) delegate::getServer, "server");
    }

    @Override
    public void setProjectId(String projectId) {
        delegateWithDeprecation((Consumer<String> & Serializable) delegate::setProjectId, projectId, "projectId");
    }

    @Override
    public String getProjectId() {
        return delegateWithDeprecation((Supplier<String> & Serializable) delegate::getProjectId, "projectId");
    }

    @Override
    public void setAllowUntrustedServer(boolean allow) {
        delegateWithDeprecation((Consumer<Boolean> & Serializable) delegate::setAllowUntrustedServer, allow, "allowUntrustedServer");
    }

    @Override
    public boolean getAllowUntrustedServer() {
        return delegateWithDeprecation((Supplier<Boolean> & Serializable) delegate::getAllowUntrustedServer, "allowUntrustedServer");
    }

    @Override
    public void setAccessKey(String accessKey) {
        delegateWithDeprecation((Consumer<String> & Serializable) delegate::setAccessKey, accessKey, "accessKey");
    }

    @Override
    public String getAccessKey() {
        return delegateWithDeprecation((Supplier<String> & Serializable) delegate::getAccessKey, "accessKey");
    }

    @Override
    public Class<? extends GradleEnterpriseBuildCache> getBuildCache() {
        // The Supplier is typed to the Class value, so the generic helper's result matches this
        // method's return type.
        return delegateWithDeprecation((Supplier<Class<? extends GradleEnterpriseBuildCache>> & Serializable) delegate::getBuildCache, "buildCache");
    }

    @Override
    public void addHttpHeader(String name, String value) {
        // Both arguments are captured in a Runnable lambda instead of a BiConsumer, so both
        // overloads share the no-argument form and one path name.
        delegateWithDeprecation((Runnable & Serializable) () -> delegate.addHttpHeader(name, value), "addHttpHeader");
    }

    @Override
    public void addHttpHeader(String name, Supplier<String> value) {
        // The value supplier is captured as is and handed to the inner extension; this wrapper
        // never calls get on it.
        delegateWithDeprecation((Runnable & Serializable) () -> delegate.addHttpHeader(name, value), "addHttpHeader");
    }

}
