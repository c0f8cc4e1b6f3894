/*
 * Records publish requests as volatile flags and decides at the end of the build whether a build
 * scan is published. No method here sets a flag back to false. shouldPublish() combines the flags
 * with an authentication check, which looks up the target server's host in the access key
 * registry.
 */
package com.torronix.scan.plugin.internal.api;

import com.torronix.enterprise.agent.auth.AccessKeyRegistry;

public final class DefaultPublishControl implements PublishControl {

    private final AccessKeyRegistry accessKeyRegistry;
    private final ServerConfig serverConfig;
    private volatile boolean disabled;
    private volatile boolean publishAlways;
    private volatile boolean publishOnFailure;
    private volatile boolean publishSuppressed;
    private volatile boolean requiresAuthentication;
    private volatile String failureMessage;

    public DefaultPublishControl(AccessKeyRegistry accessKeyRegistry, ServerConfig serverConfig) {
        this.accessKeyRegistry = accessKeyRegistry;
        this.serverConfig = serverConfig;
    }

    @Override
    public void disable() {
        disabled = true;
    }

    @Override
    public void disableWithMessage(String message) {
        disable();
        // Only the first message is kept. Later disableWithMessage calls still disable publishing
        // but do not replace the message.
        if (failureMessage == null) {
            failureMessage = message;
        }
    }

    @Override
    public void alwaysPublish() {
        this.publishAlways = true;
    }

    @Override
    public void publishOnFailure() {
        this.publishOnFailure = true;
    }

    @Override
    public void suppressPublish() {
        this.publishSuppressed = true;
    }

    @Override
    public void requireAuthentication() {
        this.requiresAuthentication = true;
    }

    @Override
    public boolean isDisabled() {
        return this.disabled;
    }

    @Override
    public boolean shouldPublish(boolean buildFailed) {
        boolean authorized = isAuthorized();
        // Suppression or disabling overrides every publish request. Without publishAlways,
        // publishOnFailure counts only when buildFailed is true. For example, with
        // publishOnFailure set and a passing build, the result is false.
        boolean shouldPublish = !publishSuppressed && !disabled && (publishAlways || publishOnFailure && buildFailed);
        return authorized && shouldPublish;
    }

    // When authentication is required, an access key must be known for the target server
    private boolean isAuthorized() {
        // Server settings are rebuilt on each call, so a server change made before publishing is
        // taken into account.
        return !requiresAuthentication || accessKeyRegistry.hosts().contains(serverConfig.build().effectiveServer().host);
    }

    @Override
    public String getFailureMessage() {
        return failureMessage;
    }

}
