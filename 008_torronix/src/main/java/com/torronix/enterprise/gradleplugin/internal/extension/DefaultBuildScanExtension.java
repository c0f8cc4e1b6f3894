/*
 * Adapts the older buildScan API onto a DevelocityConfigurationInternal: nearly every setter and
 * getter reads or writes a property of that configuration when it is called, so values set through
 * either API show in the other. The only state kept here is the current publish mode, held in an
 * AtomicReference and read by a single publishing condition registered on first use.
 * Build-finished and published callbacks go into lists on the BuildState obtained from
 * StateAccess, not into the configuration. The Capture and DualPublishSettings views fetch their
 * develocity sub-configuration on each call, so they hold no values of their own.
 */
package com.torronix.enterprise.gradleplugin.internal.extension;

import com.torronix.develocity.agent.gradle.internal.DevelocityConfigurationInternal;
import com.torronix.develocity.agent.gradle.internal.StateAccess;
import com.torronix.develocity.agent.gradle.scan.BuildScanConfiguration;
import com.torronix.scan.plugin.BuildResult;
import com.torronix.scan.plugin.BuildScanCaptureSettings;
import com.torronix.scan.plugin.BuildScanDataObfuscation;
import com.torronix.scan.plugin.BuildScanExtension;
import com.torronix.scan.plugin.PublishedBuildScan;
import com.torronix.scan.plugin.internal.service.BuildState;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

import org.gradle.api.Action;
import org.gradle.api.specs.Spec;

/**
 * The buildScan block over the develocity extension: each setting goes to its develocity
 * counterpart (termsOfService to termsOfUse, server to the top-level server, the publish modes to
 * publishing conditions), and the actions to the end of the build and the publication. Where no
 * scan is captured the actions are dropped, as the develocity block drops user data there. The
 * project id and the capture, obfuscation and dual publish settings are the develocity ones.
 */
public class DefaultBuildScanExtension implements BuildScanExtensionInternal {

    /**
     * Gives the BuildState whose callback lists buildFinished and buildScanPublished fill.
     */
    final StateAccess stateAccess;
    private final DevelocityConfigurationInternal configuration;
    /**
     * Null until the first publish mode call; after that it holds the latest mode's condition,
     * which the condition registered by onlyIf reads each time publishing is decided.
     */
    private final AtomicReference<Spec<BuildScanConfiguration.PublishingContext>> publishMode = new AtomicReference<>();
    /**
     * Access key and project id view for the gradleEnterprise block; it writes straight to the
     * develocity configuration.
     */
    final Settings settings = new Settings();
    /**
     * Created once, so getCapture and capture always hand out the same view, which reads the
     * configuration on each call.
     */
    private final Capture capture = new Capture();
    private final DualPublishSettings dualPublish = new DualPublishSettings();

    @Inject
    public DefaultBuildScanExtension(StateAccess stateAccess, DevelocityConfigurationInternal configuration) {
        this.stateAccess = stateAccess;
        this.configuration = configuration;
    }

    @Override
    public void tag(String tag) {
        configuration.getBuildScan().tag(tag);
    }

    @Override
    public void value(String name, String value) {
        configuration.getBuildScan().value(name, value);
    }

    @Override
    public void link(String name, String url) {
        configuration.getBuildScan().link(name, url);
    }

    @Override
    public void buildFinished(Action<? super BuildResult> action) {
        // A null build means no scan is captured; the action is then dropped without any error, so
        // it will never run.
        BuildState build = stateAccess.getBuild();
        if (build != null) {
            build.buildFinishedActions.add(action);
        }
    }

    @Override
    public void buildScanPublished(Action<? super PublishedBuildScan> action) {
        // Same rule as buildFinished: with no BuildState the action is dropped.
        BuildState build = stateAccess.getBuild();
        if (build != null) {
            build.buildScanPublishedActions.add(action);
        }
    }

    @Override
    public void onError(Action<String> action) {
        configuration.getBuildScan().onError(action);
    }

    @Override
    public void onErrorInternal(Action<BuildScanError> action) {
        // Adapts the error-object action to the string-based onError by wrapping each message in a
        // BuildScanError built by a lambda that returns it; the intersection cast makes the
        // adapter Serializable.
        onError((Action<String> & Serializable) message -> action.execute(() -> message));
    }

    /**
     * The action runs at once, on the calling thread.
     */
    @Override
    public void background(Action<? super BuildScanExtension> action) {
        action.execute(this);
    }

    @Override
    public void setTermsOfServiceUrl(String termsOfServiceUrl) {
        // Terms of service map onto the develocity terms of use properties; the getters below read
        // the same properties and return null when unset.
        configuration.getBuildScan().getTermsOfUseUrl().set(termsOfServiceUrl);
    }

    @Override
    public void setTermsOfServiceAgree(String agree) {
        configuration.getBuildScan().getTermsOfUseAgree().set(agree);
    }

    @Override
    public String getTermsOfServiceUrl() {
        return configuration.getBuildScan().getTermsOfUseUrl().getOrNull();
    }

    @Override
    public String getTermsOfServiceAgree() {
        return configuration.getBuildScan().getTermsOfUseAgree().getOrNull();
    }

    @Override
    public void setServer(String server) {
        // Sets the top-level develocity server, not the dual publish one, which
        // DualPublishSettings.setServer writes.
        configuration.getServer().set(server);
    }

    @Override
    public String getServer() {
        return configuration.getServer().getOrNull();
    }

    @Override
    public void setAllowUntrustedServer(boolean allow) {
        configuration.getAllowUntrustedServer().set(allow);
    }

    @Override
    public boolean getAllowUntrustedServer() {
        // Uses get(), so this fails if the property has no value, unlike the string getters, which
        // use getOrNull.
        return configuration.getAllowUntrustedServer().get();
    }

    @Override
    public void publishAlways() {
        publishAlwaysIf(true);
    }

    @Override
    public void publishAlwaysIf(boolean condition) {
        // The flag is fixed when called: publishAlwaysIf(false) installs a mode that never
        // publishes and still replaces any earlier mode.
        onlyIf((Spec<BuildScanConfiguration.PublishingContext> & Serializable) context -> condition);
    }

    @Override
    public void publishOnFailure() {
        publishOnFailureIf(true);
    }

    @Override
    public void publishOnFailureIf(boolean condition) {
        // Publishes only when the build result has at least one failure and the flag is true; a
        // build with no failures never publishes under this mode, whatever the flag.
        onlyIf((Spec<BuildScanConfiguration.PublishingContext> & Serializable) context -> !context.getBuildResult().getFailures().isEmpty() && condition);
    }

    /**
     * Authenticated: the build has an access key for the server's host.
     */
    @Override
    public void publishIfAuthenticated() {
        onlyIf((Spec<BuildScanConfiguration.PublishingContext> & Serializable) BuildScanConfiguration.PublishingContext::isAuthenticated);
    }

    @Override
    public void warnIfMissingAuthenticationRequired() {
        // Installs the same condition as publishIfAuthenticated; no warning is produced here.
        publishIfAuthenticated();
    }

    /**
     * The publish modes replace each other: the last one called decides, through one publishing
     * condition.
     */
    private void onlyIf(Spec<BuildScanConfiguration.PublishingContext> condition) {
        // getAndSet swaps in the new mode and returns the old one; only the first call, seeing
        // null, registers a publishing condition, so repeated calls never stack conditions that
        // would all have to hold. Example: publishAlways() then publishOnFailure() leaves one
        // registered condition, which evaluates the failure check.
        if (publishMode.getAndSet(condition) == null) {
            // Copying the field to a local makes the lambda capture just the AtomicReference and
            // not this, so the Serializable lambda does not drag in the whole extension.
            AtomicReference<Spec<BuildScanConfiguration.PublishingContext>> mode = publishMode;
            // The registered condition looks up the mode only when it runs, so a mode set after
            // registration still takes effect.
            configuration.getBuildScan().getPublishing().onlyIf((Spec<BuildScanConfiguration.PublishingContext> & Serializable) context -> mode.get().isSatisfiedBy(context));
        }
    }

    @Override
    public void setUploadInBackground(boolean uploadInBackground) {
        configuration.getBuildScan().getUploadInBackground().set(uploadInBackground);
    }

    @Override
    public boolean isUploadInBackground() {
        return configuration.getBuildScan().getUploadInBackground().get();
    }

    @Override
    @Deprecated
    public void setCaptureTaskInputFiles(boolean capture) {
        // The deprecated flag goes through the capture view, so it writes the develocity file
        // fingerprints property.
        this.capture.setTaskInputFiles(capture);
    }

    @Override
    @Deprecated
    public boolean isCaptureTaskInputFiles() {
        return capture.isTaskInputFiles();
    }

    @Override
    public BuildScanDataObfuscation getObfuscation() {
        return configuration.getBuildScan().getObfuscation();
    }

    @Override
    public void obfuscation(Action<? super BuildScanDataObfuscation> action) {
        action.execute(getObfuscation());
    }

    @Override
    public BuildScanCaptureSettings getCapture() {
        return capture;
    }

    @Override
    public void capture(Action<? super BuildScanCaptureSettings> action) {
        // Hands over the same Capture view each time; changes through it go straight to the
        // configuration.
        action.execute(capture);
    }

    @Override
    public DualPublish getDualPublish() {
        return dualPublish;
    }

    @Override
    public void dualPublish(Action<? super DualPublish> action) {
        action.execute(dualPublish);
    }

    /**
     * The settings of the gradleEnterprise block beside its build scan block: the access key is the
     * develocity one, the project id is kept here.
     */
    final class Settings {

        /**
         * Writes to the develocity configuration, so the value is shared with the develocity
         * block.
         */
        void setAccessKey(String accessKey) {
            configuration.getAccessKey().set(accessKey);
        }

        String getAccessKey() {
            return configuration.getAccessKey().getOrNull();
        }

        void setProjectId(String projectId) {
            configuration.getProjectId().set(projectId);
        }

        ProjectId getProjectId() {
            String projectId = configuration.getProjectId().getOrNull();
            // An unset project id gives null rather than a ProjectId holding null.
            return projectId == null ? null : new ProjectId(projectId);
        }
    }

    /**
     * Holds a project id string as read from the configuration; Settings builds one only for a
     * non-null value.
     */
    static final class ProjectId {

        final String value;

        ProjectId(String value) {
            this.value = value;
        }
    }

    /**
     * A view of the develocity capture settings; task input files are its file fingerprints.
     */
    final class Capture implements BuildScanCaptureSettings {

        /**
         * Fetched on every call instead of stored, so each accessor follows the configuration's
         * current capture object.
         */
        private BuildScanConfiguration.CaptureConfiguration settings() {
            return configuration.getBuildScan().getCapture();
        }

        @Override
        public void setTaskInputFiles(boolean capture) {
            settings().getFileFingerprints().set(capture);
        }

        @Override
        public boolean isTaskInputFiles() {
            return settings().getFileFingerprints().get();
        }

        @Override
        public void setBuildLogging(boolean capture) {
            settings().getBuildLogging().set(capture);
        }

        @Override
        public boolean isBuildLogging() {
            return settings().getBuildLogging().get();
        }

        @Override
        public void setTestLogging(boolean capture) {
            settings().getTestLogging().set(capture);
        }

        @Override
        public boolean isTestLogging() {
            return settings().getTestLogging().get();
        }

        @Override
        public void setResourceUsage(boolean capture) {
            settings().getResourceUsage().set(capture);
        }

        @Override
        public boolean isResourceUsage() {
            return settings().getResourceUsage().get();
        }
    }

    /**
     * A view of the develocity dual publish settings.
     */
    final class DualPublishSettings implements DualPublish {

        /**
         * Like Capture, it looks up the dual publish configuration on every call instead of
         * keeping it.
         */
        private BuildScanConfiguration.DualPublishConfiguration settings() {
            return configuration.getBuildScan().getDualPublish();
        }

        @Override
        public String getServer() {
            return settings().getServer().getOrNull();
        }

        @Override
        public void setServer(String server) {
            settings().getServer().set(server);
        }

        @Override
        public String getProjectId() {
            return settings().getProjectId().getOrNull();
        }

        @Override
        public void setProjectId(String projectId) {
            settings().getProjectId().set(projectId);
        }

        @Override
        public boolean getAllowUntrustedServer() {
            return settings().getAllowUntrustedServer().get();
        }

        @Override
        public void setAllowUntrustedServer(boolean allowUntrustedServer) {
            settings().getAllowUntrustedServer().set(allowUntrustedServer);
        }

        @Override
        public String getAccessKey() {
            return settings().getAccessKey().getOrNull();
        }

        @Override
        public void setAccessKey(String accessKey) {
            settings().getAccessKey().set(accessKey);
        }

        @Override
        public boolean getQuiet() {
            return settings().getQuiet().get();
        }

        @Override
        public void setQuiet(boolean quiet) {
            settings().getQuiet().set(quiet);
        }

        @Override
        public boolean getQuietOnError() {
            return settings().getQuietOnError().get();
        }

        @Override
        public void setQuietOnError(boolean quietOnError) {
            settings().getQuietOnError().set(quietOnError);
        }

        @Override
        public void setInheritPublishConditions(boolean inheritPublishConditions) {
            settings().getPublishing().getInheritPrimaryConditions().set(inheritPublishConditions);
        }

        @Override
        public boolean getInheritPublishConditions() {
            return settings().getPublishing().getInheritPrimaryConditions().get();
        }

        // Nothing publishes to the second server, so its publish modes change nothing.
        @Override
        public void publishAlways() {
        }

        @Override
        public void publishOnFailure() {
        }

        @Override
        public void publishIfAuthenticated() {
        }

        @Override
        public void warnIfMissingAuthenticationRequired() {
        }
    }
}
