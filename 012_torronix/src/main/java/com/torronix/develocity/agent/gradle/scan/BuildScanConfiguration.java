package com.torronix.develocity.agent.gradle.scan;

import com.torronix.scan.plugin.BuildScanDataObfuscation;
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
     * Runs with this configuration, at once.
     */
    void background(Action<? super BuildScanConfiguration> action);

    /**
     * Runs with the message of each error met while publishing.
     */
    void onError(Action<String> action);

    CaptureConfiguration getCapture();

    void capture(Action<? super CaptureConfiguration> action);

    /**
     * Functions applied to the user name, host names, addresses and process names before they go
     * into the scan.
     */
    BuildScanDataObfuscation getObfuscation();

    void obfuscation(Action<? super BuildScanDataObfuscation> action);

    DualPublishConfiguration getDualPublish();

    void dualPublish(Action<? super DualPublishConfiguration> action);

    /**
     * Decides at the end of the build whether its scan is published.
     */
    interface PublishingConfiguration {
        void onlyIf(Spec<? super PublishingContext> spec);
    }

    interface PublishingContext {
        BuildResult getBuildResult();

        /**
         * Whether the build has an access key for the server's host.
         */
        boolean isAuthenticated();
    }

    /**
     * What of the build, beyond its structure, goes into the scan.
     */
    interface CaptureConfiguration {
        Property<Boolean> getFileFingerprints();

        Property<Boolean> getBuildLogging();

        Property<Boolean> getTestLogging();

        Property<Boolean> getResourceUsage();
    }

    /**
     * A second server to publish the scan to: held, nothing publishes there.
     */
    interface DualPublishConfiguration {
        Property<String> getServer();

        Property<String> getProjectId();

        Property<Boolean> getAllowUntrustedServer();

        Property<String> getAccessKey();

        Property<Boolean> getQuiet();

        Property<Boolean> getQuietOnError();

        DualPublishPublishingConfiguration getPublishing();

        void publishing(Action<? super DualPublishPublishingConfiguration> action);
    }

    interface DualPublishPublishingConfiguration extends PublishingConfiguration {
        Property<Boolean> getInheritPrimaryConditions();
    }

    interface BuildResult {
        java.util.List<Throwable> getFailures();
    }
}
