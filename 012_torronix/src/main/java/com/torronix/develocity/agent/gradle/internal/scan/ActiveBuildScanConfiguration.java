package com.torronix.develocity.agent.gradle.internal.scan;

import com.torronix.develocity.agent.gradle.internal.StateAccess;
import com.torronix.develocity.agent.gradle.internal.support.ProviderHelper;
import com.torronix.scan.plugin.internal.service.BuildState;

import javax.inject.Inject;

import org.gradle.api.specs.Spec;

/**
 * The buildScan block of an application that captures a scan: user data goes into the scan as it
 * is added, and the build state reads the settings at the end of the build.
 */
public class ActiveBuildScanConfiguration extends AbstractBuildScanConfiguration {

    private final BuildState build;

    @Inject
    public ActiveBuildScanConfiguration(StateAccess stateAccess, ProviderHelper providerApi) {
        super(providerApi);
        this.build = stateAccess.getBuild();
        build.buildScanConfiguration = this;
    }

    @Override
    public void tag(String tag) {
        build.userData.addTag(tag);
    }

    @Override
    public void value(String name, String value) {
        build.userData.addValue(name, value);
    }

    @Override
    public void link(String name, String url) {
        build.userData.addLink(name, url);
    }

    /**
     * With no condition a scan is published; otherwise every condition must hold.
     */
    public boolean shouldPublish(PublishingContext context) {
        for (Spec<? super PublishingContext> condition : publishingConditions) {
            if (!condition.isSatisfiedBy(context)) {
                return false;
            }
        }
        return true;
    }
}
