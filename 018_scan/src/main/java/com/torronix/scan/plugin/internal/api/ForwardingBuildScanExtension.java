/*
 * Base for wrappers that change only some extension calls. Every interface method and toString
 * pass straight to the delegate with the same arguments, so a subclass overrides the calls it
 * needs and inherits the rest.
 */
package com.torronix.scan.plugin.internal.api;

import com.torronix.scan.plugin.BuildResult;
import com.torronix.scan.plugin.PublishedBuildScan;

import org.gradle.api.Action;

/**
 * A delegating extension that forwards every call to another extension.
 */
public class ForwardingBuildScanExtension implements BuildScanExtensionInternal {

    /**
     * Receives every forwarded call, with no null check.
     */
    private final BuildScanExtensionInternal delegate;

    public ForwardingBuildScanExtension(BuildScanExtensionInternal delegate) {
        this.delegate = delegate;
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
    public void link(String name, String uri) {
        delegate.link(name, uri);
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
    public void setLicenseAgreementUrl(String licenseAgreementUrl) {
        delegate.setLicenseAgreementUrl(licenseAgreementUrl);
    }

    @Override
    public void setLicenseAgree(String licenseAgree) {
        delegate.setLicenseAgree(licenseAgree);
    }

    @Override
    public void setServer(String server) {
        delegate.setServer(server);
    }

    @Override
    public void setAllowUntrustedServer(boolean allowUntrustedServer) {
        delegate.setAllowUntrustedServer(allowUntrustedServer);
    }

    @Override
    public void setPublishKey(String publishKey) {
        delegate.setPublishKey(publishKey);
    }

    @Override
    public void publishAlways() {
        delegate.publishAlways();
    }

    /**
     * Forwards to the delegate's publishAlwaysIf rather than to this object's publishAlways, so a
     * subclass that overrides only publishAlways does not see calls made through this method.
     */
    @Override
    public void publishAlwaysIf(boolean publish) {
        delegate.publishAlwaysIf(publish);
    }

    @Override
    public void publishOnFailure() {
        delegate.publishOnFailure();
    }

    /**
     * Goes straight to the delegate like publishAlwaysIf, bypassing any override of
     * publishOnFailure.
     */
    @Override
    public void publishOnFailureIf(boolean publish) {
        delegate.publishOnFailureIf(publish);
    }

    /**
     * Returns the delegate's text, so in logs the wrapper reads the same as what it wraps.
     */
    @Override
    public String toString() {
        return delegate.toString();
    }

}
