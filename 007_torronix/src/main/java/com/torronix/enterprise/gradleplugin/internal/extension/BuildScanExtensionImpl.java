package com.torronix.enterprise.gradleplugin.internal.extension;

import com.torronix.scan.plugin.BuildResult;
import com.torronix.scan.plugin.BuildScanCaptureSettings;
import com.torronix.scan.plugin.BuildScanDataObfuscation;
import com.torronix.scan.plugin.BuildScanExtension;
import com.torronix.scan.plugin.PublishedBuildScan;
import com.torronix.scan.plugin.internal.PreviousBuildHandler;
import com.torronix.scan.plugin.internal.config.server.ServerSettings;
import com.torronix.scan.plugin.internal.config.server.ServerSettingsImpl;
import com.torronix.scan.plugin.internal.config.termsofservice.TermsOfServiceSettings;
import com.torronix.scan.plugin.internal.config.termsofservice.TermsOfServiceSettingsImpl;

import java.net.InetAddress;
import java.util.List;
import java.util.function.Function;

import org.gradle.api.Action;

public class BuildScanExtensionImpl implements InternalBuildScanExtension {

    /**
     * Terms-of-service URL and agreement are held only in this object, so each getter returns
     * whatever the matching setter last stored through it.
     */
    private final TermsOfServiceSettings termsOfService = new TermsOfServiceSettingsImpl();
    /**
     * Primary server URL, untrusted-server flag and access key are held here.
     * dualPublishServerSettings is a separate instance, so the dual-publish values never overwrite
     * these.
     */
    private final ServerSettings serverSettings = new ServerSettingsImpl();
    private final ServerSettings dualPublishServerSettings = new ServerSettingsImpl();
    /**
     * Defaults to true and can be read or changed only through the object returned by
     * getDualPublish, although it is a field of this class and not of dualPublishServerSettings.
     */
    private boolean quiet = true;
    private boolean uploadInBackground = true;
    /**
     * Defaults to false and is shared by setCaptureTaskInputFiles/isCaptureTaskInputFiles and the
     * capture object's taskInputFiles accessors, so a write through either path is visible through
     * the other.
     */
    private boolean captureTaskInputFiles;
    /**
     * Build and test logging both default to true and can be reached only through the object from
     * getCapture.
     */
    private boolean captureBuildLogging = true;
    private boolean captureTestLogging = true;

    /* Gradle project lifecycle */
    @Override
    public void rootProjectAfterEvaluate() {}

    /* Previous build handler */
    @Override
    public PreviousBuildHandler getPreviousBuildHandler() {
        // Always null, so any caller of this method has to cope with a missing handler.
        return null;
    }

    @Override
    public void willExecutePublishPrevious() {}

    @Override
    public void onError(Action<String> errorHandler) {
    }

    @Override
    public void publishIfAuthenticated() {
    }

    /* BuildScanExtension */

    @Override
    public void background(Action<? super BuildScanExtension> action) {
    }

    @Override
    public void tag(String tag) {
    }

    @Override
    public void value(String name, String value) {
    }

    @Override
    public void link(String name, String url) {
    }

    @Override
    public void buildFinished(Action<? super BuildResult> action) {
    }

    @Override
    public void buildScanPublished(Action<? super PublishedBuildScan> action) {
    }

    /* Terms of service */

    @Override
    public void setTermsOfServiceUrl(String termsOfServiceUrl) {
        termsOfService.setUrl(termsOfServiceUrl);
    }

    @Override
    public String getTermsOfServiceUrl() {
        return termsOfService.getUrl();
    }

    @Override
    public void setTermsOfServiceAgree(String termsOfServiceAgree) {
        termsOfService.setAgree(termsOfServiceAgree);
    }

    @Override
    public String getTermsOfServiceAgree() {
        return termsOfService.getAgree();
    }

    /* Server settings */
    @Override
    public void setServer(String serverUrl) {
        serverSettings.setServer(serverUrl);
    }

    @Override
    public String getServer() {
        return serverSettings.getServer();
    }

    @Override
    public void setAllowUntrustedServer(boolean allowUntrustedServer) {
        serverSettings.setAllowUntrustedServer(allowUntrustedServer);
    }

    @Override
    public boolean getAllowUntrustedServer() {
        return serverSettings.getAllowUntrustedServer();
    }

    @Override
    public void setAccessKey(String accessKey) {
        serverSettings.setAccessKey(accessKey);
    }

    @Override
    public String getAccessKey() {
        return serverSettings.getAccessKey();
    }

    /* Publishing mode */

    @Override
    public void publishAlways() {
    }

    @Override
    public void publishAlwaysIf(boolean cond) {
    }

    @Override
    public void publishOnFailure() {
    }

    @Override
    public void publishOnFailureIf(boolean cond) {
    }


    /* Upload and capture settings */

    @Override
    public void setUploadInBackground(boolean uploadInBackground) {
        this.uploadInBackground = uploadInBackground;
    }

    @Override
    public boolean isUploadInBackground() {
        return uploadInBackground;
    }

    @Override
    public void setCaptureTaskInputFiles(boolean captureTaskInputFiles) {
        this.captureTaskInputFiles = captureTaskInputFiles;
    }

    @Override
    public boolean isCaptureTaskInputFiles() {
        return captureTaskInputFiles;
    }

    @Override
    public BuildScanDataObfuscation getObfuscation() {
        // A new object is built on every call, and all three of its methods ignore the function
        // they receive.
        return new BuildScanDataObfuscation() {
            @Override
            public void username(Function<? super String, ? extends String> transform) {
            }

            @Override
            public void hostname(Function<? super String, ? extends String> transform) {
            }

            @Override
            public void ipAddresses(final Function<? super List<InetAddress>, ? extends List<String>> transform) {
            }
        };
    }

    @Override
    public void obfuscation(Action<? super BuildScanDataObfuscation> action) {
        action.execute(getObfuscation());
    }

    @Override
    public BuildScanCaptureSettings getCapture() {
        // The returned object has no state of its own and reads and writes this instance's fields.
        // For example, getCapture().setTaskInputFiles(true) followed by isCaptureTaskInputFiles()
        // gives true.
        return new BuildScanCaptureSettings() {
            @Override
            public void setTaskInputFiles(boolean value) {
                captureTaskInputFiles = value;
            }

            @Override
            public boolean isTaskInputFiles() {
                return captureTaskInputFiles;
            }

            @Override
            public void setBuildLogging(boolean value) {
                captureBuildLogging = value;
            }

            @Override
            public boolean isBuildLogging() {
                return captureBuildLogging;
            }

            @Override
            public void setTestLogging(boolean value) {
                captureTestLogging = value;
            }

            @Override
            public boolean isTestLogging() {
                return captureTestLogging;
            }
        };
    }

    @Override
    public void capture(Action<? super BuildScanCaptureSettings> action) {
        // The action runs immediately, so its changes are already in place when capture returns.
        action.execute(getCapture());
    }

    /* Dual publication settings */

    @Override
    public BuildScanExtensionWithHiddenFeatures.DualPublish getDualPublish() {
        // Server, untrusted flag and access key go to dualPublishServerSettings, so calling
        // setServer here leaves the outer getServer() unchanged. quiet, by contrast, is the outer
        // instance's field.
        return new BuildScanExtensionWithHiddenFeatures.DualPublish() {
            @Override
            public String getServer() {
                return dualPublishServerSettings.getServer();
            }

            @Override
            public void setServer(String baseUrlString) {
                dualPublishServerSettings.setServer(baseUrlString);
            }

            @Override
            public boolean getAllowUntrustedServer() {
                return dualPublishServerSettings.getAllowUntrustedServer();
            }

            @Override
            public void setAllowUntrustedServer(boolean allowUntrustedServer) {
                dualPublishServerSettings.setAllowUntrustedServer(allowUntrustedServer);
            }

            @Override
            public void setAccessKey(String accessKey) {
                dualPublishServerSettings.setAccessKey(accessKey);
            }

            @Override
            public String getAccessKey() {
                return dualPublishServerSettings.getAccessKey();
            }

            @Override
            public boolean getQuiet() {
                return quiet;
            }

            @Override
            public void setQuiet(boolean quiet) {
                // The qualified this is needed because the parameter shadows the field. A plain
                // quiet = quiet would only reassign the parameter and leave the field at its old
                // value.
                BuildScanExtensionImpl.this.quiet = quiet;
            }
        };
    }

    @Override
    public void dualPublish(Action<? super BuildScanExtensionWithHiddenFeatures.DualPublish> action) {
        action.execute(getDualPublish());
    }

}
