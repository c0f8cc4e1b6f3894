/*
 * Wraps a realExtension of type e behind the extension object, so that each mutating call first
 * passes through guard. guard checks a lifecycle State and either forwards the call or reports it
 * and drops it. The owner moves the state forward by calling onRootProjectConfigured and
 * onBuildFinished. Getters skip the check and always read from realExtension.
 * setCaptureTaskInputFiles uses its own stricter check, which throws instead of ignoring the call.
 */
package com.torronix.scan.plugin.internal.api;

import com.torronix.scan.plugin.BuildResult;
import com.torronix.scan.plugin.BuildScanDataObfuscation;
import com.torronix.scan.plugin.BuildScanException;
import com.torronix.scan.plugin.BuildScanExtension;
import com.torronix.scan.plugin.PublishedBuildScan;
import com.torronix.scan.plugin.internal.k_2;

import java.net.InetAddress;
import java.util.List;
import java.util.function.Function;

import org.gradle.api.Action;

/**
 * Wraps a {@link e}, guarding methods to ensure they can only be called at certain points in the Gradle build lifecycle.
 */
public final class GuardedBuildScanExtension {

    /**
     * The guarded view of realExtension. Actions given to background() and to the transformer
     * setup method also receive guarded objects, so calls made from inside those callbacks are
     * checked too.
     */
    public final BuildScanExtensionWithHiddenFeatures extension = new ExtensionImpl();

    /**
     * Public, so code holding this field bypasses every lifecycle check; calls that are meant to
     * be checked must go through extension.
     */
    public final e realExtension;
    private final a backgroundExecController;
    private final k_2 problemReporter;

    /**
     * The checks compare ordinals, so the constants must stay in lifecycle order; reordering them
     * would change which calls are rejected.
     */
    enum State {
        INITIAL, POST_ROOT_PROJECT_CONFIG, BUILD_FINISHED
    }

    /**
     * Volatile, so a state change becomes visible to callers on other threads. It is read once per
     * guarded call, so a call that has passed the check still runs even if the state changes while
     * it runs.
     */
    private volatile State state = State.INITIAL;

    public GuardedBuildScanExtension(
        e realExtension,
        k_2 problemReporter,
        a backgroundExecController
    ) {
        this.realExtension = realExtension;
        this.problemReporter = problemReporter;
        this.backgroundExecController = backgroundExecController;
    }

    public void onBuildFinished() {
        // backgroundExecController.a() runs before the state changes, so guarded calls made while
        // it runs are still forwarded; swapping these two lines would make those calls be ignored
        // instead.
        backgroundExecController.a();
        state = State.BUILD_FINISHED;
    }

    /**
     * Calls that go through guard behave the same in this state; only setCaptureTaskInputFiles
     * starts throwing from here on.
     */
    public void onRootProjectConfigured() {
        state = State.POST_ROOT_PROJECT_CONFIG;
    }

    /**
     * Rejects only from BUILD_FINISHED onward. A rejected call is not an error: it produces one
     * message for problemReporter.a naming methodDescription and returns without running the
     * runnable, so the caller gets no signal that the call was dropped.
     */
    private void guard(String methodDescription, Runnable runnable) {
        if (state.ordinal() >= State.BUILD_FINISHED.ordinal()) {
            problemReporter.a("\n" + methodDescription + " called after the build has finished.\n" +
                                    "The buildScan extension cannot be used after the build has finished.\n" +
                                    "This method call will be ignored.");
        } else {
            runnable.run();
        }
    }

    private final class ExtensionImpl implements BuildScanExtensionWithHiddenFeatures {
        @Override
        public void onError(Action<String> errorHandler) {
            guard("buildScan.onError()", () -> realExtension.onError(errorHandler));
        }

        @Override
        public BuildScanDataObfuscation getObfuscation() {
            // A new stateless wrapper is built on every call. Each setter fetches the real
            // counterpart from realExtension only inside the runnable, so once the build has
            // finished the real object is never touched.
            return new BuildScanDataObfuscation() {
                @Override
                public void username(Function<? super String, ? extends String> transformer) {
                    guard("buildScan.getObfuscation().username()", () -> realExtension.getObfuscation().username(transformer));
                }

                @Override
                public void hostname(Function<? super String, ? extends String> transformer) {
                    guard("buildScan.getObfuscation().hostname()", () -> realExtension.getObfuscation().hostname(transformer));
                }

                @Override
                public void ipAddresses(Function<? super List<InetAddress>, ? extends List<String>> transformer) {
                    guard("buildScan.getObfuscation().ipAddresses()", () -> realExtension.getObfuscation().ipAddresses(transformer));
                }
            };
        }

        @Override
        public void obfuscation(Action<? super BuildScanDataObfuscation> obfuscationAction) {
            // The action receives the guarded wrapper built above rather than the real one, so the
            // check runs twice: once before the action, and again for each setter the action
            // calls.
            guard("buildScan.obfuscation()", () -> obfuscationAction.execute(getObfuscation()));
        }

        @Override
        public void background(Action<? super BuildScanExtension> backgroundAction) {
            // The real extension calls back with its own argument, which is ignored.
            // backgroundAction is handed this guarded instance instead, so the calls it makes are
            // still checked against state whenever it runs.
            guard("buildScan.background()", () -> realExtension.background(extension -> backgroundAction.execute(this)));
        }

        @Override
        public void tag(String tag) {
            guard("buildScan.tag()", () -> realExtension.tag(tag));
        }

        @Override
        public void value(String name, String value) {
            guard("buildScan.value()", () -> realExtension.value(name, value));
        }

        @Override
        public void link(String name, String url) {
            guard("buildScan.link()", () -> realExtension.link(name, url));
        }

        @Override
        public void buildFinished(Action<? super BuildResult> buildResultAction) {
            guard("buildScan.buildFinished()", () -> realExtension.buildFinished(buildResultAction));
        }

        @Override
        public void buildScanPublished(Action<? super PublishedBuildScan> buildScanPublishedAction) {
            guard("buildScan.buildScanPublished()", () -> realExtension.buildScanPublished(buildScanPublishedAction));
        }

        @Override
        public void setTermsOfServiceUrl(String termsOfServiceUrl) {
            guard("buildScan.setTermsOfServiceUrl()", () -> realExtension.setTermsOfServiceUrl(termsOfServiceUrl));
        }

        /**
         * Getters are not guarded, so reading settings after the build has finished still returns
         * realExtension's current values.
         */
        @Override
        public String getTermsOfServiceUrl() {
            return realExtension.getTermsOfServiceUrl();
        }

        @Override
        public void setTermsOfServiceAgree(String termsOfServiceAgree) {
            guard("buildScan.setTermsOfServiceAgree()", () -> realExtension.setTermsOfServiceAgree(termsOfServiceAgree));
        }

        @Override
        public String getTermsOfServiceAgree() {
            return realExtension.getTermsOfServiceAgree();
        }

        @Override
        public void setServer(String server) {
            guard("buildScan.setServer()", () -> realExtension.setServer(server));
        }

        @Override
        public String getServer() {
            return realExtension.getServer();
        }

        @Override
        public void setAllowUntrustedServer(boolean allowUntrustedServer) {
            guard("buildScan.setAllowUntrustedServer()", () -> realExtension.setAllowUntrustedServer(allowUntrustedServer));
        }

        @Override
        public boolean getAllowUntrustedServer() {
            return realExtension.getAllowUntrustedServer();
        }

        @Override
        public void publishAlways() {
            guard("buildScan.publishAlways()", realExtension::publishAlways);
        }

        @Override
        public void publishAlwaysIf(boolean publish) {
            guard("buildScan.publishAlwaysIf()", () -> realExtension.publishAlwaysIf(publish));
        }

        @Override
        public void publishOnFailure() {
            guard("buildScan.publishOnFailure()", realExtension::publishOnFailure);
        }

        @Override
        public void publishOnFailureIf(boolean publish) {
            guard("buildScan.publishOnFailureIf()", () -> realExtension.publishOnFailureIf(publish));
        }

        @Override
        public void setCaptureTaskInputFiles(boolean value) {
            // Unlike guard, this throws a BuildScanException. It also starts rejecting one state
            // earlier, so it keeps throwing after the build has finished as well.
            if (state.ordinal() >= State.POST_ROOT_PROJECT_CONFIG.ordinal()) {
                // Fail-fast if we are past the point where we can legally call this method
                throw new BuildScanException("Could not setCaptureTaskInputFiles after the root project has been configured.");
            }

            realExtension.setCaptureTaskInputFiles(value);
        }

        @Override
        public boolean isCaptureTaskInputFiles() {
            return realExtension.isCaptureTaskInputFiles();
        }
    }
}
