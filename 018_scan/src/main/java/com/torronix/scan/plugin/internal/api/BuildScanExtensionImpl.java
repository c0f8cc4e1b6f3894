/*
 * Implements the build scan extension by passing each call to the collaborator that owns that
 * piece of state. Tags, values and links go to the user data sink, and callbacks go to the two
 * action registries. License and server settings go to their holders, the publish key goes to the
 * override slot, and publish requests go to the clock object. It keeps no state of its own, so
 * ordering rules come only from the collaborators. For example, a callback added after its
 * registry has started running is dropped, and server setters assert that validation has not yet
 * frozen the settings.
 */
package com.torronix.scan.plugin.internal.api;

import com.torronix.scan.plugin.BuildResult;
import com.torronix.scan.plugin.PublishedBuildScan;
import com.torronix.scan.plugin.internal.clock.BuildClock;
import com.torronix.scan.plugin.internal.userdata.UserDataSink;

import org.gradle.api.Action;

public final class BuildScanExtensionImpl implements BuildScanExtensionInternal {

    private final UserDataSink valueRecorder;
    private final BuildFinishedActions buildFinishedActions;
    private final BuildScanPublishedActions buildScanPublishedActions;
    private final LicenseAgreement licenseAgreement;
    private final ServerSettings serverSettings;
    private final PublishKeySettings publishKeySettings;
    /**
     * Target of both publish request kinds: publishAlways marks a start request and
     * publishOnFailure marks a finish request.
     */
    private final BuildClock publishPolicy;

    public BuildScanExtensionImpl(UserDataSink valueRecorder, BuildFinishedActions buildFinishedActions, BuildScanPublishedActions buildScanPublishedActions, LicenseAgreement licenseAgreement, ServerSettings serverSettings, PublishKeySettings publishKeySettings, BuildClock publishPolicy) {
        this.valueRecorder = valueRecorder;
        this.buildFinishedActions = buildFinishedActions;
        this.buildScanPublishedActions = buildScanPublishedActions;
        this.licenseAgreement = licenseAgreement;
        this.serverSettings = serverSettings;
        this.publishKeySettings = publishKeySettings;
        this.publishPolicy = publishPolicy;
    }

    @Override
    public final void tag(String tag) {
        valueRecorder.addTag(tag);
    }

    @Override
    public final void value(String name, String value) {
        valueRecorder.addValue(name, value);
    }

    @Override
    public final void link(String name, String url) {
        valueRecorder.addLink(name, url);
    }

    @Override
    public final void buildFinished(Action<? super BuildResult> action) {
        buildFinishedActions.add(action);
    }

    @Override
    public final void buildScanPublished(Action<? super PublishedBuildScan> action) {
        buildScanPublishedActions.add(action);
    }

    @Override
    public final void setLicenseAgreementUrl(String url) {
        licenseAgreement.setLicenseAgreementUrl(url);
    }

    @Override
    public final void setLicenseAgree(String licenseAgree) {
        licenseAgreement.setLicenseAgree(licenseAgree);
    }

    @Override
    public final void setServer(String server) {
        serverSettings.setServer(server);
    }

    @Override
    public final void setAllowUntrustedServer(boolean allowUntrustedServer) {
        serverSettings.setAllowUntrustedServer(allowUntrustedServer);
    }

    /**
     * The value goes to the override slot, which PublishKeySettings uses only when no non-empty
     * key was supplied at construction.
     */
    @Override
    public final void setPublishKey(String publishKey) {
        publishKeySettings.setOverrideKey(publishKey);
    }

    @Override
    public final void publishAlways() {
        publishPolicy.markStartRequested();
    }

    /**
     * Both conditional variants act only on true; passing false never undoes an earlier
     * publishAlways or publishOnFailure call.
     */
    @Override
    public final void publishAlwaysIf(boolean publish) {
        if (publish) {
            publishAlways();
        }
    }

    @Override
    public final void publishOnFailure() {
        publishPolicy.markFinishRequested();
    }

    @Override
    public final void publishOnFailureIf(boolean publish) {
        if (publish) {
            publishOnFailure();
        }
    }
}
