package com.torronix.enterprise.gradleplugin.internal.extension;

import com.torronix.develocity.agent.gradle.internal.DevelocityConfigurationInternal;
import com.torronix.develocity.agent.gradle.internal.StateAccess;
import com.torronix.develocity.agent.gradle.scan.BuildScanConfiguration;
import com.torronix.scan.plugin.BuildResult;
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
 * scan is captured the actions are dropped, as the develocity block drops user data there.
 */
public class DefaultBuildScanExtension implements BuildScanExtension {

    final StateAccess stateAccess;
    private final DevelocityConfigurationInternal configuration;
    private final AtomicReference<Spec<BuildScanConfiguration.PublishingContext>> publishMode = new AtomicReference<>();
    final Settings settings = new Settings();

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
    public void setLicenseAgreementUrl(String licenseAgreementUrl) {
        setTermsOfServiceUrl(licenseAgreementUrl);
    }

    @Override
    public void setLicenseAgree(String licenseAgree) {
        setTermsOfServiceAgree(licenseAgree);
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
    public void setServer(String server) {
        configuration.getServer().set(server);
    }

    public String getServer() {
        return configuration.getServer().getOrNull();
    }

    @Override
    public void setAllowUntrustedServer(boolean allow) {
        configuration.getAllowUntrustedServer().set(allow);
    }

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
}
