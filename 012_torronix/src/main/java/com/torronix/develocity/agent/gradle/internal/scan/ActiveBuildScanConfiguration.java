package com.torronix.develocity.agent.gradle.internal.scan;

import com.torronix.develocity.agent.gradle.internal.StateAccess;
import com.torronix.develocity.agent.gradle.internal.support.ProviderHelper;
import com.torronix.scan.plugin.PublishedBuildScan;

import javax.inject.Inject;

import org.gradle.api.Action;
import org.gradle.api.specs.Spec;

/**
 * The buildScan block of an application that captures a scan: user data goes into the scan as it
 * is added, and the build state reads the settings at the end of the build.
 */
public class ActiveBuildScanConfiguration extends AbstractBuildScanConfiguration {

    private final StateAccess stateAccess;

    /**
     * The build state is read at each use: the first of two applications gets it only once the
     * second has checked in for both.
     */
    @Inject
    public ActiveBuildScanConfiguration(StateAccess stateAccess, ProviderHelper providerApi) {
        super(providerApi);
        this.stateAccess = stateAccess;
        stateAccess.getLazyConfiguration().buildScanConfiguration = this;
    }

    @Override
    public void tag(String tag) {
        stateAccess.getBuild().userData.addTag(tag);
    }

    @Override
    public void value(String name, String value) {
        stateAccess.getBuild().userData.addValue(name, value);
    }

    @Override
    public void link(String name, String url) {
        stateAccess.getBuild().userData.addLink(name, url);
    }

    @Override
    public void buildFinished(Action<? super com.torronix.scan.plugin.BuildResult> action) {
        stateAccess.getBuild().buildFinishedActions.add(action);
    }

    @Override
    public void buildScanPublished(Action<? super PublishedBuildScan> action) {
        stateAccess.getBuild().buildScanPublishedActions.add(action);
    }

    @Override
    public void onError(Action<String> action) {
        stateAccess.getBuild().buildScanErrorActions.add(action);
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
