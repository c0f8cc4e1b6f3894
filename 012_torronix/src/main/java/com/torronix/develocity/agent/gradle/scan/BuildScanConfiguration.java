package com.torronix.develocity.agent.gradle.scan;

import com.torronix.scan.plugin.PublishedBuildScan;

import org.gradle.api.Action;
import org.gradle.api.provider.Property;
import org.gradle.api.specs.Spec;

/**
 * The {@code develocity.buildScan} block: user data added to the scan, terms of use and publishing.
 */
public interface BuildScanConfiguration {

    void tag(String tag);

    void value(String name, String value);

    void link(String name, String url);

    Property<String> getTermsOfUseUrl();

    Property<String> getTermsOfUseAgree();

    Property<Boolean> getUploadInBackground();

    PublishingConfiguration getPublishing();

    void publishing(Action<? super PublishingConfiguration> action);

    /**
     * Runs at the end of the build, before the scan is closed.
     */
    void buildFinished(Action<? super com.torronix.scan.plugin.BuildResult> action);

    /**
     * Runs once the server has accepted the scan.
     */
    void buildScanPublished(Action<? super PublishedBuildScan> action);

    /**
     * Decides at the end of the build whether its scan is published.
     */
    interface PublishingConfiguration {
        void onlyIf(Spec<? super PublishingContext> spec);
    }

    interface PublishingContext {
        BuildResult getBuildResult();
    }

    interface BuildResult {
        java.util.List<Throwable> getFailures();
    }
}
