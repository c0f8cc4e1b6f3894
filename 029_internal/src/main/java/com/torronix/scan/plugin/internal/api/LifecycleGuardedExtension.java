/*
 * Wraps a real extension so that each call is checked against the current build phase. The phase
 * moves through INITIAL, POST_ROOT_PROJECT_CONFIG and BUILD_FINISHED via the mark methods. After
 * the build finishes, mutating calls print a warning and are dropped. Getters always read through
 * without a check. setCaptureTaskInputFiles instead throws once the root project has been
 * configured. Both the guarded and the real extension are exposed, so callers choose whether the
 * checks apply.
 */
package com.torronix.scan.plugin.internal.api;

import com.torronix.scan.plugin.BuildResult;
import com.torronix.scan.plugin.BuildScanDataObfuscation;
import com.torronix.scan.plugin.BuildScanException;
import com.torronix.scan.plugin.BuildScanExtension;
import com.torronix.scan.plugin.PublishedBuildScan;
import com.torronix.scan.plugin.internal.FeedbackReporter;

import java.net.InetAddress;
import java.util.List;
import java.util.function.Function;

import org.gradle.api.Action;

/**
 * Holds a {@link BuildScanExtension} that wraps a {@link RealBuildScanExtension} to guard against being called at an invalid
 * point in the build lifecycle.
 */
public final class LifecycleGuardedExtension {

    public final BuildScanExtensionWithHiddenFeatures guardedExtension;
    public final RealBuildScanExtension realExtension;
    private final FeedbackReporter feedbackReporter;
    private final BackgroundExecController backgroundExecController;

    /**
     * Volatile so that a phase change is seen by other threads that call the extension, such as
     * background actions.
     */
    private volatile BuildPhase phase = BuildPhase.INITIAL;

    public LifecycleGuardedExtension(RealBuildScanExtension realExtension, FeedbackReporter feedbackReporter, BackgroundExecController backgroundExecController) {
        this.realExtension = realExtension;
        this.feedbackReporter = feedbackReporter;
        this.guardedExtension = new GuardedExtension();
        this.backgroundExecController = backgroundExecController;
    }

    public void markBuildFinished() {
        // finish() is called before the phase changes, so any calls made while it runs still pass
        // the guard.
        backgroundExecController.finish();
        phase = BuildPhase.BUILD_FINISHED;
    }

    public void markRootProjectConfigured() {
        phase = BuildPhase.POST_ROOT_PROJECT_CONFIG;
    }

    /**
     * The guards compare ordinals, so any new phase must be declared in its place in the build
     * order.
     */
    enum BuildPhase {
        INITIAL,
        POST_ROOT_PROJECT_CONFIG,
        BUILD_FINISHED
    }

    private void runIfNotFinished(String methodHandle, Runnable runnable) {
        // The >= comparison means any phase after BUILD_FINISHED would also block calls.
        if (phase.ordinal() >= BuildPhase.BUILD_FINISHED.ordinal()) {
            // The leading newline separates the warning from the build output that comes before
            // it.
            feedbackReporter.warn("\n" +
                methodHandle + " called after the build has finished.\n" +
                "The buildScan extension cannot be used after the build has finished.\n" +
                "This method call will be ignored."
            );
        } else {
            runnable.run();
        }
    }

    private final class GuardedExtension implements BuildScanExtensionWithHiddenFeatures {

        @Override
        public void background(Action<? super BuildScanExtension> action) {
            // The action receives the guarded extension rather than the real one, so calls made
            // inside background actions are also checked.
            runIfNotFinished("buildScan.background()", () -> realExtension.background(ext -> action.execute(guardedExtension)));
        }

        @Override
        public void tag(String tag) {
            runIfNotFinished("buildScan.tag()", () -> realExtension.tag(tag));
        }

        @Override
        public void value(String name, String value) {
            runIfNotFinished("buildScan.value()", () -> realExtension.value(name, value));
        }

        @Override
        public void link(String label, String url) {
            runIfNotFinished("buildScan.link()", () -> realExtension.link(label, url));
        }

        @Override
        public void buildFinished(Action<? super BuildResult> action) {
            runIfNotFinished("buildScan.buildFinished()", () -> realExtension.buildFinished(action));
        }

        @Override
        public void buildScanPublished(Action<? super PublishedBuildScan> action) {
            runIfNotFinished("buildScan.buildScanPublished()", () -> realExtension.buildScanPublished(action));
        }

        @Override
        public void setTermsOfServiceUrl(String url) {
            runIfNotFinished("buildScan.setTermsOfServiceUrl()", () -> realExtension.setTermsOfServiceUrl(url));
        }

        @Override
        public String getTermsOfServiceUrl() {
            // Getters are not guarded and still return values after the build has finished.
            return realExtension.getTermsOfServiceUrl();
        }

        @Override
        public void setTermsOfServiceAgree(String value) {
            runIfNotFinished("buildScan.setTermsOfServiceAgree()", () -> realExtension.setTermsOfServiceAgree(value));
        }

        @Override
        public String getTermsOfServiceAgree() {
            return realExtension.getTermsOfServiceAgree();
        }

        @Override
        public void setServer(String server) {
            runIfNotFinished("buildScan.setServer()", () -> realExtension.setServer(server));
        }

        @Override
        public String getServer() {
            return realExtension.getServer();
        }

        @Override
        public void setAllowUntrustedServer(boolean value) {
            runIfNotFinished("buildScan.setAllowUntrustedServer()", () -> realExtension.setAllowUntrustedServer(value));
        }

        @Override
        public boolean getAllowUntrustedServer() {
            return realExtension.getAllowUntrustedServer();
        }

        @Override
        public void onError(Action<String> action) {
            runIfNotFinished("buildScan.onError()", () -> realExtension.onError(action));
        }

        @Override
        public BuildScanDataObfuscation getObfuscation() {
            return new BuildScanDataObfuscation() {
                @Override
                public void username(Function<? super String, ? extends String> obfuscation) {
                    runIfNotFinished("buildScan.getObfuscation().username()", () -> realExtension.getObfuscation().username(obfuscation));
                }

                @Override
                public void hostname(Function<? super String, ? extends String> obfuscation) {
                    runIfNotFinished("buildScan.getObfuscation().hostname()", () -> realExtension.getObfuscation().hostname(obfuscation));
                }

                @Override
                public void ipAddresses(Function<? super List<InetAddress>, ? extends List<String>> obfuscation) {
                    runIfNotFinished("buildScan.getObfuscation().ipAddresses()", () -> realExtension.getObfuscation().ipAddresses(obfuscation));
                }
            };
        }

        @Override
        public void obfuscation(Action<? super BuildScanDataObfuscation> action) {
            runIfNotFinished("buildScan.obfuscation()", () -> action.execute(getObfuscation()));
        }

        @Override
        public void publishAlways() {
            runIfNotFinished("buildScan.publishAlways()", realExtension::publishAlways);
        }

        @Override
        public void publishAlwaysIf(boolean publish) {
            runIfNotFinished("buildScan.publishAlwaysIf()", () -> realExtension.publishAlwaysIf(publish));
        }

        @Override
        public void publishOnFailure() {
            runIfNotFinished("buildScan.publishOnFailure()", realExtension::publishOnFailure);
        }

        @Override
        public void publishOnFailureIf(boolean publish) {
            runIfNotFinished("buildScan.publishOnFailureIf()", () -> realExtension.publishOnFailureIf(publish));
        }

        @Override
        public void setUploadInBackground(boolean value) {
            runIfNotFinished("buildScan.setUploadInBackground()", () -> realExtension.setUploadInBackground(value));
        }

        @Override
        public boolean isUploadInBackground() {
            return realExtension.isUploadInBackground();
        }

        @Override
        public void publishIfAuthenticated() {
            runIfNotFinished("buildScan.publishIfAuthenticated()", realExtension::publishIfAuthenticated);
        }

        @Override
        public void setCaptureTaskInputFiles(boolean value) {
            // Throws instead of warning, and the check covers every phase from root-project
            // configuration onward, including after the build has finished.
            if (phase.ordinal() >= BuildPhase.POST_ROOT_PROJECT_CONFIG.ordinal()) {
                throw new BuildScanException("Could not setCaptureTaskInputFiles after the root project has been configured.");
            } else {
                realExtension.setCaptureTaskInputFiles(value);
            }
        }

        @Override
        public boolean isCaptureTaskInputFiles() {
            return realExtension.isCaptureTaskInputFiles();
        }

    }
}
