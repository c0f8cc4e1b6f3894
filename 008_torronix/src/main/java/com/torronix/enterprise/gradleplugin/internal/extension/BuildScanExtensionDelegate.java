package com.torronix.enterprise.gradleplugin.internal.extension;

import com.torronix.develocity.agent.deprecation.DeprecationCollector;
import com.torronix.scan.plugin.BuildResult;
import com.torronix.scan.plugin.BuildScanCaptureSettings;
import com.torronix.scan.plugin.BuildScanDataObfuscation;
import com.torronix.scan.plugin.BuildScanExtension;
import com.torronix.scan.plugin.PublishedBuildScan;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.inject.Inject;

import org.gradle.api.Action;
import org.gradle.api.provider.Provider;

/**
 * The collector getter and the two prefix getters below override interface methods; this class
 * answers them with the injected provider and two fixed strings.
 */
public class BuildScanExtensionDelegate implements BuildScanExtensionInternal, DeprecatedExtensionAliases {

    /**
     * Inner extension that every forwarded call ends up on; its nested objects are reached only
     * through the wrappers built in the constructor.
     */
    private final BuildScanExtensionInternal delegate;
    /**
     * Held as a Provider, so the collector may be absent; the publishAlways methods check
     * isPresent before calling get.
     */
    private final Provider<DeprecationCollector> deprecationCollector;

    /**
     * These wrappers are built once and handed out by the getters and by the Action-taking
     * configure methods, so nested calls also pass through the deprecation helper.
     */
    private final DualPublish dualPublish;
    private final BuildScanDataObfuscation obfuscation;
    private final BuildScanCaptureSettings capture;

    @Inject
    public BuildScanExtensionDelegate(BuildScanExtensionInternal delegate, Provider<DeprecationCollector> deprecationCollector) {
        this.delegate = delegate;
        this.deprecationCollector = deprecationCollector;
        // The nested objects are read from the inner extension only here, so later getter calls
        // return these stored wrappers rather than reading the inner extension again.
        this.dualPublish = new DualPublishDelegate(delegate.getDualPublish());
        this.obfuscation = new ObfuscationDelegate(delegate.getObfuscation());
        this.capture = new CaptureDelegate(delegate.getCapture());
    }

    @Override
    public Provider<DeprecationCollector> getDeprecationCollector() {
        return deprecationCollector;
    }

    @Override
    public String getDeprecatedExtensionPrefix() {
        // Fixed old prefix for the alias helper; the next getter supplies the prefix that replaces
        // it.
        return "gradleEnterprise";
    }

    @Override
    public String getReplacementExtensionPrefix() {
        return "develocity";
    }

    @Override
    public void onErrorInternal(Action<BuildScanError> action) {
        // The intersection cast gives the method reference a Consumer type, which selects the
        // one-argument overload of delegateWithDeprecation, and makes the lambda object
        // Serializable. Only the old path is passed here, with no replacement path.
        delegateWithDeprecation((Consumer<Action<BuildScanError>> & Serializable) delegate::onErrorInternal, action, "buildScan.onErrorInternal");
    }

    @Override
    public void onError(Action<String> action) {
        delegateWithDeprecation((Consumer<Action<String>> & Serializable) delegate::onError, action, "buildScan.onError");
    }

    @Override
    public void publishIfAuthenticated() {
        // Runnable form for a call without arguments; the third string is passed as the
        // replacement expression for this old API.
        delegateWithDeprecation((Runnable & Serializable) delegate::publishIfAuthenticated, "buildScan.publishIfAuthenticated", "buildScan.publishing.onlyIf { it.authenticated }");
    }

    @Override
    public void warnIfMissingAuthenticationRequired() {
        delegateWithDeprecation((Runnable & Serializable) delegate::warnIfMissingAuthenticationRequired, "buildScan.warnIfMissingAuthenticationRequired", "buildScan.publishing.onlyIf { it.authenticated }");
    }

    @Override
    public DualPublish getDualPublish() {
        return dualPublish;
    }

    @Override
    public void dualPublish(Action<? super DualPublish> action) {
        action.execute(dualPublish);
    }

    @Override
    public void background(Action<? super BuildScanExtension> action) {
        // The action itself is passed on to the helper as the argument, not run here.
        delegateWithDeprecation((Consumer<Action<? super BuildScanExtension>> & Serializable) delegate::background, action, "buildScan.background");
    }

    @Override
    public void tag(final String tag) {
        delegateWithDeprecation((Consumer<String> & Serializable) delegate::tag, tag, "buildScan.tag");
    }

    @Override
    public void value(String name, String value) {
        // BiConsumer form carries both strings; for example value("k", "v") passes the reference,
        // "k", "v" and the path buildScan.value to the helper.
        delegateWithDeprecation((BiConsumer<String, String> & Serializable) delegate::value, name, value, "buildScan.value");
    }

    @Override
    public void link(String name, String url) {
        delegateWithDeprecation((BiConsumer<String, String> & Serializable) delegate::link, name, url, "buildScan.link");
    }

    @Override
    public void buildFinished(Action<? super BuildResult> action) {
        delegateWithDeprecation((Consumer<Action<? super BuildResult>> & Serializable) delegate::buildFinished, action, "buildScan.buildFinished");
    }

    @Override
    public void buildScanPublished(Action<? super PublishedBuildScan> action) {
        delegateWithDeprecation((Consumer<Action<? super PublishedBuildScan>> & Serializable) delegate::buildScanPublished, action, "buildScan.buildScanPublished");
    }

    @Override
    public void setTermsOfServiceUrl(String termsOfServiceUrl) {
        // The setter and the getter below pass the same old path and replacement path, so reading
        // and writing the property are labelled with one name.
        delegateWithDeprecation((Consumer<String> & Serializable) delegate::setTermsOfServiceUrl, termsOfServiceUrl, "buildScan.termsOfServiceUrl", "buildScan.termsOfUseUrl");
    }

    @Override
    public String getTermsOfServiceUrl() {
        return delegateWithDeprecation((Supplier<String> & Serializable) delegate::getTermsOfServiceUrl, "buildScan.termsOfServiceUrl", "buildScan.termsOfUseUrl");
    }

    @Override
    public void setTermsOfServiceAgree(String agree) {
        delegateWithDeprecation((Consumer<String> & Serializable) delegate::setTermsOfServiceAgree, agree, "buildScan.termsOfServiceAgree", "buildScan.termsOfUseAgree");
    }

    @Override
    public String getTermsOfServiceAgree() {
        return delegateWithDeprecation((Supplier<String> & Serializable) delegate::getTermsOfServiceAgree, "buildScan.termsOfServiceAgree", "buildScan.termsOfUseAgree");
    }

    @Override
    public void setServer(final String server) {
        // The replacement path is the bare "server", while the old path keeps the buildScan
        // prefix.
        delegateWithDeprecation((Consumer<String> & Serializable) delegate::setServer, server, "buildScan.server", "server");
    }

    @Override
    public String getServer() {
        return delegateWithDeprecation((Supplier<String> & Serializable) delegate::getServer, "buildScan.server", "server");
    }

    @Override
    public void setAllowUntrustedServer(boolean allow) {
        // The primitive argument is boxed to Boolean to fit Consumer<Boolean>.
        delegateWithDeprecation((Consumer<Boolean> & Serializable) delegate::setAllowUntrustedServer, allow, "buildScan.allowUntrustedServer", "allowUntrustedServer");
    }

    @Override
    public boolean getAllowUntrustedServer() {
        // The Supplier<Boolean> result of the helper is unboxed to the primitive return type.
        return delegateWithDeprecation((Supplier<Boolean> & Serializable) delegate::getAllowUntrustedServer, "buildScan.allowUntrustedServer", "allowUntrustedServer");
    }

    @Override
    public void publishAlways() {
        // The message is collected only when the provider holds a collector. The inner
        // publishAlways runs in both cases, even though the message says the API has been removed.
        if (deprecationCollector.isPresent()) {
            deprecationCollector.get().collect("- The \"buildScan.publishAlways\" API has been removed, the updated Develocity \"buildScan.publishing\" API publishes a Build Scan by default");
        }
        delegate.publishAlways();
    }

    @Override
    public void publishAlwaysIf(boolean condition) {
        // The condition is passed through as given; the replacement text expresses the same choice
        // as an onlyIf predicate.
        delegateWithDeprecation((Consumer<Boolean> & Serializable) delegate::publishAlwaysIf, condition, "buildScan.publishAlwaysIf(condition)", "buildScan.publishing.onlyIf { condition }");
    }

    @Override
    public void publishOnFailure() {
        // The replacement text states the rule as publishing only when the build result lists at
        // least one failure.
        delegateWithDeprecation((Runnable & Serializable) delegate::publishOnFailure, "buildScan.publishOnFailure", "buildScan.publishing.onlyIf { !it.buildResult.failures.empty }");
    }

    @Override
    public void publishOnFailureIf(boolean condition) {
        // The replacement text joins the failure check and the caller's condition with a logical
        // and. When the condition is false, the expression is false even for a failed build.
        delegateWithDeprecation((Consumer<Boolean> & Serializable) delegate::publishOnFailureIf, condition, "buildScan.publishOnFailureIf(condition)", "buildScan.publishing.onlyIf { !it.buildResult.failures.empty && condition }");
    }

    @Override
    public void setUploadInBackground(boolean uploadInBackground) {
        // No replacement path is given for upload-in-background, for either the setter or the
        // getter.
        delegateWithDeprecation((Consumer<Boolean> & Serializable) delegate::setUploadInBackground, uploadInBackground, "buildScan.uploadInBackground");
    }

    @Override
    public boolean isUploadInBackground() {
        return delegateWithDeprecation((Supplier<Boolean> & Serializable) delegate::isUploadInBackground, "buildScan.uploadInBackground");
    }

    @Override
    @Deprecated
    public void setCaptureTaskInputFiles(boolean capture) {
        // This old setter and capture.taskInputFiles in CaptureDelegate both name the same
        // replacement path.
        delegateWithDeprecation((Consumer<Boolean> & Serializable) delegate::setCaptureTaskInputFiles, capture, "buildScan.captureTaskInputFiles", "buildScan.capture.fileFingerprints");
    }

    @Override
    @Deprecated
    public boolean isCaptureTaskInputFiles() {
        return delegateWithDeprecation((Supplier<Boolean> & Serializable) delegate::isCaptureTaskInputFiles, "buildScan.captureTaskInputFiles", "buildScan.capture.fileFingerprints");
    }

    @Override
    public BuildScanDataObfuscation getObfuscation() {
        return obfuscation;
    }

    @Override
    public void obfuscation(Action<? super BuildScanDataObfuscation> action) {
        // Configures through the wrapper for the same reason as dualPublish above.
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

    /**
     * Non-static inner class, so it can call the outer helper and read the outer collector field.
     * Each member forwards to the wrapped dual-publish object under a buildScan.dualPublish path.
     */
    private class DualPublishDelegate implements DualPublish {

        private final DualPublish dualPublishDelegate;

        DualPublishDelegate(DualPublish dualPublishDelegate) {
            this.dualPublishDelegate = dualPublishDelegate;
        }

        @Override
        public String getServer() {
            // Getter form: the helper's Supplier result is returned as the property value.
            return BuildScanExtensionDelegate.this.delegateWithDeprecation((Supplier<String> & Serializable) dualPublishDelegate::getServer, "buildScan.dualPublish.server");
        }

        @Override
        public void setServer(String server) {
            // Setter form: the argument travels to the helper next to the reference, and the inner
            // setter is not called directly here.
            BuildScanExtensionDelegate.this.delegateWithDeprecation((Consumer<String> & Serializable) dualPublishDelegate::setServer, server, "buildScan.dualPublish.server");
        }

        @Override
        public String getProjectId() {
            return BuildScanExtensionDelegate.this.delegateWithDeprecation((Supplier<String> & Serializable) dualPublishDelegate::getProjectId, "buildScan.dualPublish.projectId");
        }

        @Override
        public void setProjectId(String projectId) {
            BuildScanExtensionDelegate.this.delegateWithDeprecation((Consumer<String> & Serializable) dualPublishDelegate::setProjectId, projectId, "buildScan.dualPublish.projectId");
        }

        @Override
        public boolean getAllowUntrustedServer() {
            return BuildScanExtensionDelegate.this.delegateWithDeprecation((Supplier<Boolean> & Serializable) dualPublishDelegate::getAllowUntrustedServer, "buildScan.dualPublish.allowUntrustedServer");
        }

        @Override
        public void setAllowUntrustedServer(boolean allow) {
            BuildScanExtensionDelegate.this.delegateWithDeprecation((Consumer<Boolean> & Serializable) dualPublishDelegate::setAllowUntrustedServer, allow, "buildScan.dualPublish.allowUntrustedServer");
        }

        @Override
        public void setAccessKey(String accessKey) {
            // The access key goes to the helper as an ordinary argument, like the other string
            // settings.
            BuildScanExtensionDelegate.this.delegateWithDeprecation((Consumer<String> & Serializable) dualPublishDelegate::setAccessKey, accessKey, "buildScan.dualPublish.accessKey");
        }

        @Override
        public String getAccessKey() {
            return BuildScanExtensionDelegate.this.delegateWithDeprecation((Supplier<String> & Serializable) dualPublishDelegate::getAccessKey, "buildScan.dualPublish.accessKey");
        }

        @Override
        public void setQuiet(boolean quiet) {
            BuildScanExtensionDelegate.this.delegateWithDeprecation((Consumer<Boolean> & Serializable) dualPublishDelegate::setQuiet, quiet, "buildScan.dualPublish.quiet");
        }

        @Override
        public boolean getQuiet() {
            return BuildScanExtensionDelegate.this.delegateWithDeprecation((Supplier<Boolean> & Serializable) dualPublishDelegate::getQuiet, "buildScan.dualPublish.quiet");
        }

        @Override
        public void setQuietOnError(boolean quietOnError) {
            BuildScanExtensionDelegate.this.delegateWithDeprecation((Consumer<Boolean> & Serializable) dualPublishDelegate::setQuietOnError, quietOnError, "buildScan.dualPublish.quietOnError");
        }

        @Override
        public boolean getQuietOnError() {
            return BuildScanExtensionDelegate.this.delegateWithDeprecation((Supplier<Boolean> & Serializable) dualPublishDelegate::getQuietOnError, "buildScan.dualPublish.quietOnError");
        }

        @Override
        public void setInheritPublishConditions(boolean inheritPublishConditions) {
            // Among the get/set pairs in this class, only this property passes a replacement path.
            BuildScanExtensionDelegate.this.delegateWithDeprecation((Consumer<Boolean> & Serializable) dualPublishDelegate::setInheritPublishConditions, inheritPublishConditions, "buildScan.dualPublish.inheritPublishConditions", "buildScan.dualPublish.publishing.inheritPrimaryConditions");
        }

        @Override
        public boolean getInheritPublishConditions() {
            return BuildScanExtensionDelegate.this.delegateWithDeprecation((Supplier<Boolean> & Serializable) dualPublishDelegate::getInheritPublishConditions, "buildScan.dualPublish.inheritPublishConditions", "buildScan.dualPublish.publishing.inheritPrimaryConditions");
        }

        @Override
        public void publishAlways() {
            // Mirrors the outer publishAlways: the message is collected only when a collector
            // exists, and the inner call runs either way.
            if (deprecationCollector.isPresent()) {
                deprecationCollector.get().collect("- The \"buildScan.dualPublish.publishAlways\" API has been removed, the updated Develocity \"buildScan.dualPublish.publishing\" API publishes a Build Scan by default");
            }
            dualPublishDelegate.publishAlways();
        }

        @Override
        public void publishOnFailure() {
            // The three publish-rule methods here pass replacement expressions under the
            // dualPublish.publishing path.
            BuildScanExtensionDelegate.this.delegateWithDeprecation((Runnable & Serializable) dualPublishDelegate::publishOnFailure, "buildScan.dualPublish.publishOnFailure", "buildScan.dualPublish.publishing.onlyIf { !it.buildResult.failures.empty }");
        }

        @Override
        public void publishIfAuthenticated() {
            BuildScanExtensionDelegate.this.delegateWithDeprecation((Runnable & Serializable) dualPublishDelegate::publishIfAuthenticated, "buildScan.dualPublish.publishIfAuthenticated", "buildScan.dualPublish.publishing.onlyIf { it.authenticated }");
        }

        @Override
        public void warnIfMissingAuthenticationRequired() {
            BuildScanExtensionDelegate.this.delegateWithDeprecation((Runnable & Serializable) dualPublishDelegate::warnIfMissingAuthenticationRequired, "buildScan.dualPublish.warnIfMissingAuthenticationRequired", "buildScan.dualPublish.publishing.onlyIf { it.authenticated }");
        }
    }

    private class ObfuscationDelegate implements BuildScanDataObfuscation {

        private final BuildScanDataObfuscation obfuscationDelegate;

        ObfuscationDelegate(BuildScanDataObfuscation obfuscationDelegate) {
            this.obfuscationDelegate = obfuscationDelegate;
        }

        @Override
        public void username(Function<? super String, ? extends String> obfuscator) {
            BuildScanExtensionDelegate.this.delegateWithDeprecation((Consumer<Function<? super String, ? extends String>> & Serializable) obfuscationDelegate::username, obfuscator, "buildScan.obfuscation.username");
        }

        @Override
        public void hostname(Function<? super String, ? extends String> obfuscator) {
            BuildScanExtensionDelegate.this.delegateWithDeprecation((Consumer<Function<? super String, ? extends String>> & Serializable) obfuscationDelegate::hostname, obfuscator, "buildScan.obfuscation.hostname");
        }

        @Override
        public void ipAddresses(Function<? super List<InetAddress>, ? extends List<String>> obfuscator) {
            // The cast spells out the full nested generic type so that the method reference
            // matches a Consumer of that exact function type.
            BuildScanExtensionDelegate.this.delegateWithDeprecation((Consumer<Function<? super List<InetAddress>, ? extends List<String>>> & Serializable) obfuscationDelegate::ipAddresses, obfuscator, "buildScan.obfuscation.ipAddresses");
        }

        @Override
        public void externalProcessName(Function<? super String, ? extends String> obfuscator) {
            BuildScanExtensionDelegate.this.delegateWithDeprecation((Consumer<Function<? super String, ? extends String>> & Serializable) obfuscationDelegate::externalProcessName, obfuscator, "buildScan.obfuscation.externalProcessName");
        }
    }

    /**
     * Wraps the capture settings. Only the task-input-files pair passes a replacement path; the
     * logging and resource-usage pairs pass the old path alone.
     */
    private class CaptureDelegate implements BuildScanCaptureSettings {

        private final BuildScanCaptureSettings captureDelegate;

        CaptureDelegate(BuildScanCaptureSettings captureDelegate) {
            this.captureDelegate = captureDelegate;
        }

        @Override
        public void setTaskInputFiles(boolean capture) {
            BuildScanExtensionDelegate.this.delegateWithDeprecation((Consumer<Boolean> & Serializable) captureDelegate::setTaskInputFiles, capture, "buildScan.capture.taskInputFiles", "buildScan.capture.fileFingerprints");
        }

        @Override
        public boolean isTaskInputFiles() {
            // Same old and replacement paths as the setter above, so both directions are labelled
            // alike.
            return BuildScanExtensionDelegate.this.delegateWithDeprecation((Supplier<Boolean> & Serializable) captureDelegate::isTaskInputFiles, "buildScan.capture.taskInputFiles", "buildScan.capture.fileFingerprints");
        }

        @Override
        public void setBuildLogging(boolean capture) {
            BuildScanExtensionDelegate.this.delegateWithDeprecation((Consumer<Boolean> & Serializable) captureDelegate::setBuildLogging, capture, "buildScan.capture.buildLogging");
        }

        @Override
        public boolean isBuildLogging() {
            return BuildScanExtensionDelegate.this.delegateWithDeprecation((Supplier<Boolean> & Serializable) captureDelegate::isBuildLogging, "buildScan.capture.buildLogging");
        }

        @Override
        public void setTestLogging(boolean capture) {
            BuildScanExtensionDelegate.this.delegateWithDeprecation((Consumer<Boolean> & Serializable) captureDelegate::setTestLogging, capture, "buildScan.capture.testLogging");
        }

        @Override
        public boolean isTestLogging() {
            return BuildScanExtensionDelegate.this.delegateWithDeprecation((Supplier<Boolean> & Serializable) captureDelegate::isTestLogging, "buildScan.capture.testLogging");
        }

        @Override
        public void setResourceUsage(boolean capture) {
            // Resource usage follows the plain one-path pattern, like the two logging pairs.
            BuildScanExtensionDelegate.this.delegateWithDeprecation((Consumer<Boolean> & Serializable) captureDelegate::setResourceUsage, capture, "buildScan.capture.resourceUsage");
        }

        @Override
        public boolean isResourceUsage() {
            return BuildScanExtensionDelegate.this.delegateWithDeprecation((Supplier<Boolean> & Serializable) captureDelegate::isResourceUsage, "buildScan.capture.resourceUsage");
        }
    }

}
