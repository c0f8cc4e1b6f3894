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
import java.net.InetAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import javax.inject.Inject;

import org.gradle.api.Action;
import org.gradle.api.specs.Spec;

/**
 * The buildScan block over the develocity extension: each setting goes to its develocity
 * counterpart (termsOfService to termsOfUse, server to the top-level server, the publish modes to
 * publishing conditions), and the actions to the end of the build and the publication. Where no
 * scan is captured the actions are dropped, as the develocity block drops user data there. The
 * capture, obfuscation and dual publish settings have no develocity counterpart in this plugin:
 * they are held, and read by nothing.
 */
public class DefaultBuildScanExtension implements BuildScanExtensionInternal {

    final StateAccess stateAccess;
    private final DevelocityConfigurationInternal configuration;
    private final AtomicReference<Spec<BuildScanConfiguration.PublishingContext>> publishMode = new AtomicReference<>();
    final Settings settings = new Settings();
    private final Capture capture = new Capture();
    private final Obfuscation obfuscation = new Obfuscation();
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
        BuildState build = stateAccess.getBuild();
        if (build != null) {
            build.buildFinishedActions.add(action);
        }
    }

    @Override
    public void buildScanPublished(Action<? super PublishedBuildScan> action) {
        BuildState build = stateAccess.getBuild();
        if (build != null) {
            build.buildScanPublishedActions.add(action);
        }
    }

    @Override
    public void onError(Action<String> action) {
        BuildState build = stateAccess.getBuild();
        if (build != null) {
            build.buildScanErrorActions.add(action);
        }
    }

    @Override
    public void onErrorInternal(Action<BuildScanError> action) {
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
        return configuration.getAllowUntrustedServer().get();
    }

    @Override
    public void publishAlways() {
        publishAlwaysIf(true);
    }

    @Override
    public void publishAlwaysIf(boolean condition) {
        onlyIf((Spec<BuildScanConfiguration.PublishingContext> & Serializable) context -> condition);
    }

    @Override
    public void publishOnFailure() {
        publishOnFailureIf(true);
    }

    @Override
    public void publishOnFailureIf(boolean condition) {
        onlyIf((Spec<BuildScanConfiguration.PublishingContext> & Serializable) context -> !context.getBuildResult().getFailures().isEmpty() && condition);
    }

    /**
     * Authenticated: the build has an access key for the server's host.
     */
    @Override
    public void publishIfAuthenticated() {
        onlyIf((Spec<BuildScanConfiguration.PublishingContext> & Serializable) context -> {
            BuildState build = stateAccess.getBuild();
            String server = getServer();
            return build != null && server != null && build.accessKey(URI.create(server).getHost()).isPresent();
        });
    }

    @Override
    public void warnIfMissingAuthenticationRequired() {
        publishIfAuthenticated();
    }

    /**
     * The publish modes replace each other: the last one called decides, through one publishing
     * condition.
     */
    private void onlyIf(Spec<BuildScanConfiguration.PublishingContext> condition) {
        if (publishMode.getAndSet(condition) == null) {
            AtomicReference<Spec<BuildScanConfiguration.PublishingContext>> mode = publishMode;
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
        this.capture.setTaskInputFiles(capture);
    }

    @Override
    @Deprecated
    public boolean isCaptureTaskInputFiles() {
        return capture.isTaskInputFiles();
    }

    @Override
    public BuildScanDataObfuscation getObfuscation() {
        return obfuscation;
    }

    @Override
    public void obfuscation(Action<? super BuildScanDataObfuscation> action) {
        action.execute(obfuscation);
    }

    @Override
    public BuildScanCaptureSettings getCapture() {
        return capture;
    }

    @Override
    public void capture(Action<? super BuildScanCaptureSettings> action) {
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

        private ProjectId projectId;

        void setAccessKey(String accessKey) {
            configuration.getAccessKey().set(accessKey);
        }

        String getAccessKey() {
            return configuration.getAccessKey().getOrNull();
        }

        void setProjectId(String projectId) {
            this.projectId = projectId == null ? null : new ProjectId(projectId);
        }

        ProjectId getProjectId() {
            return projectId;
        }
    }

    static final class ProjectId {

        final String value;

        ProjectId(String value) {
            this.value = value;
        }
    }

    static final class Capture implements BuildScanCaptureSettings {
        private boolean taskInputFiles;
        private boolean buildLogging = true;
        private boolean testLogging = true;
        private boolean resourceUsage = true;

        @Override
        public void setTaskInputFiles(boolean capture) {
            taskInputFiles = capture;
        }

        @Override
        public boolean isTaskInputFiles() {
            return taskInputFiles;
        }

        @Override
        public void setBuildLogging(boolean capture) {
            buildLogging = capture;
        }

        @Override
        public boolean isBuildLogging() {
            return buildLogging;
        }

        @Override
        public void setTestLogging(boolean capture) {
            testLogging = capture;
        }

        @Override
        public boolean isTestLogging() {
            return testLogging;
        }

        @Override
        public void setResourceUsage(boolean capture) {
            resourceUsage = capture;
        }

        @Override
        public boolean isResourceUsage() {
            return resourceUsage;
        }
    }

    static final class Obfuscation implements BuildScanDataObfuscation {
        Function<? super String, ? extends String> username;
        Function<? super String, ? extends String> hostname;
        Function<? super List<InetAddress>, ? extends List<String>> ipAddresses;
        Function<? super String, ? extends String> externalProcessName;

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

    static final class DualPublishSettings implements DualPublish {
        private String server;
        private String projectId;
        private boolean allowUntrustedServer;
        private String accessKey;
        private boolean quiet;
        private boolean quietOnError;
        private boolean inheritPublishConditions;

        @Override
        public String getServer() {
            return server;
        }

        @Override
        public void setServer(String server) {
            this.server = server;
        }

        @Override
        public String getProjectId() {
            return projectId;
        }

        @Override
        public void setProjectId(String projectId) {
            this.projectId = projectId;
        }

        @Override
        public boolean getAllowUntrustedServer() {
            return allowUntrustedServer;
        }

        @Override
        public void setAllowUntrustedServer(boolean allow) {
            allowUntrustedServer = allow;
        }

        @Override
        public void setAccessKey(String accessKey) {
            this.accessKey = accessKey;
        }

        @Override
        public String getAccessKey() {
            return accessKey;
        }

        @Override
        public void setQuiet(boolean quiet) {
            this.quiet = quiet;
        }

        @Override
        public boolean getQuiet() {
            return quiet;
        }

        @Override
        public void setQuietOnError(boolean quietOnError) {
            this.quietOnError = quietOnError;
        }

        @Override
        public boolean getQuietOnError() {
            return quietOnError;
        }

        @Override
        public void setInheritPublishConditions(boolean inheritPublishConditions) {
            this.inheritPublishConditions = inheritPublishConditions;
        }

        @Override
        public boolean getInheritPublishConditions() {
            return inheritPublishConditions;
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
