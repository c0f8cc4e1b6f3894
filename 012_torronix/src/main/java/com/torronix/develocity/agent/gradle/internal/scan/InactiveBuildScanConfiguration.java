package com.torronix.develocity.agent.gradle.internal.scan;

import com.torronix.develocity.agent.gradle.internal.support.ProviderHelper;

import javax.inject.Inject;

/**
 * The buildScan block where no scan is captured (nested or unsupported builds): settings are
 * accepted so that build scripts work, and user data is dropped.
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
}
