package com.torronix.develocity.agent.gradle.internal.scan;

import com.torronix.develocity.agent.gradle.internal.support.ProviderHelper;

import java.util.ArrayList;
import java.util.List;

import org.gradle.api.Action;
import org.gradle.api.provider.Property;
import org.gradle.api.specs.Spec;

/**
 * The settings of the buildScan block, shared by the active and the inactive configuration.
 */
abstract class AbstractBuildScanConfiguration implements BuildScanConfigurationInternal {

    private final Property<String> termsOfUseUrl;
    private final Property<String> termsOfUseAgree;
    private final Property<Boolean> uploadInBackground;
    private final Property<Boolean> develocityPluginApplied;
    final List<Spec<? super PublishingContext>> publishingConditions = new ArrayList<>();
    private final PublishingConfiguration publishing = publishingConditions::add;

    AbstractBuildScanConfiguration(ProviderHelper providerApi) {
        this.termsOfUseUrl = providerApi.createProperty(String.class);
        this.termsOfUseAgree = providerApi.createProperty(String.class);
        this.uploadInBackground = providerApi.createProperty(Boolean.class).convention(false);
        this.develocityPluginApplied = providerApi.createProperty(Boolean.class).convention(false);
    }

    @Override
    public Property<String> getTermsOfUseUrl() {
        return termsOfUseUrl;
    }

    @Override
    public Property<String> getTermsOfUseAgree() {
        return termsOfUseAgree;
    }

    @Override
    public Property<Boolean> getUploadInBackground() {
        return uploadInBackground;
    }

    @Override
    public Property<Boolean> getDevelocityPluginApplied() {
        return develocityPluginApplied;
    }

    @Override
    public PublishingConfiguration getPublishing() {
        return publishing;
    }

    @Override
    public void publishing(Action<? super PublishingConfiguration> action) {
        action.execute(publishing);
    }
}
