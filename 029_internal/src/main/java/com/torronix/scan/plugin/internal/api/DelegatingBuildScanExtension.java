/*
 * Forwards every extension call to the injected delegate unchanged. The only exception is
 * background(), which first prepares a Groovy closure and then makes the action receive the
 * delegate itself. Getters, setters, publish-mode requests and toString all pass straight through,
 * so this wrapper keeps no state of its own. Any lifecycle or validation rules are therefore
 * whatever the delegate applies.
 */
package com.torronix.scan.plugin.internal.api;

import com.torronix.scan.plugin.BuildResult;
import com.torronix.scan.plugin.BuildScanDataObfuscation;
import com.torronix.scan.plugin.BuildScanExtension;
import com.torronix.scan.plugin.PublishedBuildScan;

import groovy.lang.GroovyObject;

import javax.inject.Inject;

import org.gradle.api.Action;

public class DelegatingBuildScanExtension implements BuildScanExtensionWithHiddenFeatures {

    private final BuildScanExtensionWithHiddenFeatures delegate;

    /**
     * The delegate is supplied through javax.inject constructor injection when Gradle instantiates
     * this class.
     */
    @Inject
    public DelegatingBuildScanExtension(BuildScanExtensionWithHiddenFeatures delegate) {
        this.delegate = delegate;
    }

    @Override
    public void background(Action<? super BuildScanExtension> action) {
        // a Groovy closure may be passed here; make sure its metaClass is initialized
        if (action instanceof GroovyObject) {
            ((GroovyObject) action).getMetaClass().initialize();
        }
        // The lambda ignores its ext argument and passes the delegate instead, so the user action
        // works on the same object that this wrapper forwards to.
        this.delegate.background(ext -> action.execute(delegate));
    }

    @Override
    public void tag(String tag) {
        delegate.tag(tag);
    }

    @Override
    public void value(String name, String value) {
        delegate.value(name, value);
    }

    @Override
    public void link(String name, String url) {
        delegate.link(name, url);
    }

    @Override
    public void buildFinished(Action<? super BuildResult> action) {
        delegate.buildFinished(action);
    }

    @Override
    public void buildScanPublished(Action<? super PublishedBuildScan> action) {
        delegate.buildScanPublished(action);
    }

    @Override
    public void setTermsOfServiceUrl(String termsOfServiceUrl) {
        delegate.setTermsOfServiceUrl(termsOfServiceUrl);
    }

    @Override
    public String getTermsOfServiceUrl() {
        return delegate.getTermsOfServiceUrl();
    }

    @Override
    public void setTermsOfServiceAgree(String value) {
        delegate.setTermsOfServiceAgree(value);
    }

    @Override
    public String getTermsOfServiceAgree() {
        return delegate.getTermsOfServiceAgree();
    }

    @Override
    public void setServer(String server) {
        delegate.setServer(server);
    }

    @Override
    public String getServer() {
        return delegate.getServer();
    }

    @Override
    public void setAllowUntrustedServer(boolean allowUntrustedServer) {
        delegate.setAllowUntrustedServer(allowUntrustedServer);
    }

    @Override
    public boolean getAllowUntrustedServer() {
        return delegate.getAllowUntrustedServer();
    }

    @Override
    public void onError(Action<String> action) {
        delegate.onError(action);
    }

    @Override
    public BuildScanDataObfuscation getObfuscation() {
        return delegate.getObfuscation();
    }

    @Override
    public void obfuscation(Action<? super BuildScanDataObfuscation> action) {
        delegate.obfuscation(action);
    }

    /**
     * The publish-mode calls are forwarded unchanged. Any precedence between them is decided by
     * the delegate.
     */
    @Override
    public void publishAlways() {
        delegate.publishAlways();
    }

    @Override
    public void publishAlwaysIf(boolean publish) {
        delegate.publishAlwaysIf(publish);
    }

    @Override
    public void publishOnFailure() {
        delegate.publishOnFailure();
    }

    @Override
    public void publishOnFailureIf(boolean publish) {
        delegate.publishOnFailureIf(publish);
    }

    @Override
    public void setUploadInBackground(boolean value) {
        delegate.setUploadInBackground(value);
    }

    @Override
    public boolean isUploadInBackground() {
        return delegate.isUploadInBackground();
    }

    @Override
    public void publishIfAuthenticated() {
        delegate.publishIfAuthenticated();
    }

    @Override
    public void setCaptureTaskInputFiles(boolean captureTaskInputFiles) {
        delegate.setCaptureTaskInputFiles(captureTaskInputFiles);
    }
    
    @Override
    public boolean isCaptureTaskInputFiles() {
        return delegate.isCaptureTaskInputFiles();
    }
    
    @Override
    public String toString() {
        // Makes the wrapper print as its delegate, so logs and error messages show the underlying
        // extension.
        return delegate.toString();
    }

}
