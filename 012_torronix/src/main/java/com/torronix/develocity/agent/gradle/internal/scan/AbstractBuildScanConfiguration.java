package com.torronix.develocity.agent.gradle.internal.scan;

import com.torronix.develocity.agent.gradle.internal.support.ProviderHelper;
import com.torronix.develocity.agent.gradle.scan.BuildScanConfiguration;
import com.torronix.scan.plugin.BuildScanDataObfuscation;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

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
    /**
     * Conditions are kept in the order they are added, duplicates included. An empty list means no
     * condition applies.
     */
    final List<Spec<? super PublishingContext>> publishingConditions = new ArrayList<>();
    /**
     * The method reference makes PublishingConfiguration's single method append its spec to
     * publishingConditions, so the list and this object always stay in step.
     */
    private final PublishingConfiguration publishing = publishingConditions::add;
    private final Capture capture;
    private final Obfuscation obfuscation = new Obfuscation();
    private final DualPublish dualPublish;

    AbstractBuildScanConfiguration(ProviderHelper providerApi) {
        this.termsOfUseUrl = providerApi.createProperty(String.class);
        this.termsOfUseAgree = providerApi.createProperty(String.class);
        // Upload in background and the plugin-applied flag default to false; the terms-of-use
        // properties have no convention and stay absent until set.
        this.uploadInBackground = providerApi.createProperty(Boolean.class).convention(false);
        this.develocityPluginApplied = providerApi.createProperty(Boolean.class).convention(false);
        // The nested objects are created once per configuration, and their getters always return
        // those same instances.
        this.capture = new Capture(providerApi);
        this.dualPublish = new DualPublish(providerApi);
    }

    @Override
    public void background(Action<? super BuildScanConfiguration> action) {
        // The action receives this configuration itself, so it sets the same properties that
        // direct calls would set.
        action.execute(this);
    }

    @Override
    public Capture getCapture() {
        return capture;
    }

    @Override
    public void capture(Action<? super CaptureConfiguration> action) {
        action.execute(capture);
    }

    @Override
    public Obfuscation getObfuscation() {
        return obfuscation;
    }

    @Override
    public void obfuscation(Action<? super BuildScanDataObfuscation> action) {
        action.execute(obfuscation);
    }

    @Override
    public DualPublish getDualPublish() {
        return dualPublish;
    }

    @Override
    public void dualPublish(Action<? super DualPublishConfiguration> action) {
        action.execute(dualPublish);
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

    /**
     * Four capture switches. File fingerprints are off by default; build logging, test logging and
     * resource usage are on by default.
     */
    public static final class Capture implements CaptureConfiguration {
        private final Property<Boolean> fileFingerprints;
        private final Property<Boolean> buildLogging;
        private final Property<Boolean> testLogging;
        private final Property<Boolean> resourceUsage;

        Capture(ProviderHelper providerApi) {
            // A convention applies only while a property has no explicit value; setting the
            // property replaces it.
            this.fileFingerprints = providerApi.createProperty(Boolean.class).convention(false);
            this.buildLogging = providerApi.createProperty(Boolean.class).convention(true);
            this.testLogging = providerApi.createProperty(Boolean.class).convention(true);
            this.resourceUsage = providerApi.createProperty(Boolean.class).convention(true);
        }

        @Override
        public Property<Boolean> getFileFingerprints() {
            return fileFingerprints;
        }

        @Override
        public Property<Boolean> getBuildLogging() {
            return buildLogging;
        }

        @Override
        public Property<Boolean> getTestLogging() {
            return testLogging;
        }

        @Override
        public Property<Boolean> getResourceUsage() {
            return resourceUsage;
        }
    }

    /**
     * The functions as set; each is null until the user sets it.
     */
    public static final class Obfuscation implements BuildScanDataObfuscation {
        /**
         * The fields are public and volatile, so a reader on another thread sees the latest
         * function set. A second call replaces the earlier function and does not compose with it.
         */
        public volatile Function<? super String, ? extends String> username;
        public volatile Function<? super String, ? extends String> hostname;
        /**
         * Maps the whole list of addresses to a list of strings in one call, not one address at a
         * time.
         */
        public volatile Function<? super List<InetAddress>, ? extends List<String>> ipAddresses;
        public volatile Function<? super String, ? extends String> externalProcessName;

        @Override
        public void username(Function<? super String, ? extends String> obfuscator) {
            username = obfuscator;
        }

        @Override
        public void hostname(Function<? super String, ? extends String> obfuscator) {
            hostname = obfuscator;
        }

        @Override
        public void ipAddresses(Function<? super List<InetAddress>, ? extends List<String>> obfuscator) {
            ipAddresses = obfuscator;
        }

        @Override
        public void externalProcessName(Function<? super String, ? extends String> obfuscator) {
            externalProcessName = obfuscator;
        }
    }

    /**
     * Holds the settings for publishing to a second server. It acts as its own publishing block,
     * so getPublishing and publishing both work on this object.
     */
    public static final class DualPublish implements DualPublishConfiguration, DualPublishPublishingConfiguration {
        private final Property<String> server;
        private final Property<String> projectId;
        private final Property<Boolean> allowUntrustedServer;
        private final Property<String> accessKey;
        private final Property<Boolean> quiet;
        private final Property<Boolean> quietOnError;
        private final Property<Boolean> inheritPrimaryConditions;
        /**
         * These conditions are separate from the primary list; onlyIf appends to this list only.
         */
        final List<Spec<? super PublishingContext>> publishingConditions = new ArrayList<>();

        DualPublish(ProviderHelper providerApi) {
            this.server = providerApi.createProperty(String.class);
            this.projectId = providerApi.createProperty(String.class);
            // allowUntrustedServer, quiet, quietOnError and inheritPrimaryConditions default to
            // false. server, projectId and accessKey have no convention and remain absent until
            // set.
            this.allowUntrustedServer = providerApi.createProperty(Boolean.class).convention(false);
            this.accessKey = providerApi.createProperty(String.class);
            this.quiet = providerApi.createProperty(Boolean.class).convention(false);
            this.quietOnError = providerApi.createProperty(Boolean.class).convention(false);
            this.inheritPrimaryConditions = providerApi.createProperty(Boolean.class).convention(false);
        }

        @Override
        public Property<String> getServer() {
            return server;
        }

        @Override
        public Property<String> getProjectId() {
            return projectId;
        }

        @Override
        public Property<Boolean> getAllowUntrustedServer() {
            return allowUntrustedServer;
        }

        @Override
        public Property<String> getAccessKey() {
            return accessKey;
        }

        @Override
        public Property<Boolean> getQuiet() {
            return quiet;
        }

        @Override
        public Property<Boolean> getQuietOnError() {
            return quietOnError;
        }

        @Override
        public DualPublishPublishingConfiguration getPublishing() {
            // Returning this means settings made through the publishing block land on the same
            // properties and the same conditions list as direct calls.
            return this;
        }

        @Override
        public void publishing(Action<? super DualPublishPublishingConfiguration> action) {
            action.execute(this);
        }

        @Override
        public Property<Boolean> getInheritPrimaryConditions() {
            return inheritPrimaryConditions;
        }

        @Override
        public void onlyIf(Spec<? super PublishingContext> spec) {
            // Each call adds another condition; nothing here removes a condition or skips a
            // duplicate.
            publishingConditions.add(spec);
        }
    }
}
