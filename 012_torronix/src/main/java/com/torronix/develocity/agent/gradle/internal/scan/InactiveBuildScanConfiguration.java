package com.torronix.develocity.agent.gradle.internal.scan;

import com.torronix.develocity.agent.gradle.internal.support.ProviderHelper;
import com.torronix.scan.plugin.PublishedBuildScan;

import javax.inject.Inject;

import org.gradle.api.Action;

/**
 * The buildScan block where no scan is captured (nested or unsupported builds): settings are
 * accepted so that build scripts work, and user data and actions are dropped.
 */
public class InactiveBuildScanConfiguration extends AbstractBuildScanConfiguration {

    @Inject
    public InactiveBuildScanConfiguration(ProviderHelper providerApi) {
        super(providerApi);
    }

    @Override
    public void tag(String tag) {
    }

    @Override
    public void value(String name, String value) {
    }

    @Override
    public void link(String name, String url) {
    }

    @Override
    public void buildFinished(Action<? super com.torronix.scan.plugin.BuildResult> action) {
    }

    @Override
    public void buildScanPublished(Action<? super PublishedBuildScan> action) {
    }

    @Override
    public void onError(Action<String> action) {
    }
}
