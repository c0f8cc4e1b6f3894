/*
 * Declares the scripting surface of the buildScan extension. Through it a build adds tags, values
 * and links, registers callbacks for build end, publication and publish errors, and sets the
 * server, the terms-of-service answers, when to publish, background upload and capture settings.
 * BuildScanPlugin registers it under the name buildScan through a forwarding class that wraps a
 * proxy.
 */
package com.torronix.scan.plugin;

import org.gradle.api.Action;
import org.gradle.api.NonExtensible;

/**
 * NonExtensible tells Gradle not to add its own extension support to the instance it creates for
 * this type.
 */
@NonExtensible
public interface BuildScanExtension {

    public void tag(String name);

    public void value(String name, String value);

    public void link(String name, String url);

    public void buildFinished(Action<? super BuildResult> action);

    public void buildScanPublished(Action<? super PublishedBuildScan> action);

    /**
     * The older name of the terms of service URL.
     */
    public default void setLicenseAgreementUrl(String licenseAgreementUrl) {
        setTermsOfServiceUrl(licenseAgreementUrl);
    }

    /**
     * Like setLicenseAgreementUrl, this older name only passes its value to the terms-of-service
     * setter, so an implementation has to provide just the newer pair and both names reach the
     * same state.
     */
    public default void setLicenseAgree(String licenseAgree) {
        setTermsOfServiceAgree(licenseAgree);
    }

    public void setTermsOfServiceUrl(String termsOfServiceUrl);

    public void setTermsOfServiceAgree(String agree);

    public void setServer(String server);

    public void setAllowUntrustedServer(boolean value);

    public void publishAlways();

    /**
     * Takes a boolean so a build script can pass a condition instead of wrapping publishAlways in
     * an if; publishOnFailureIf has the same form.
     */
    public void publishAlwaysIf(boolean publish);

    public void publishOnFailure();

    public void publishOnFailureIf(boolean publish);

    public void setUploadInBackground(boolean uploadInBackground);

    public boolean isUploadInBackground();

    public String getTermsOfServiceUrl();

    public String getTermsOfServiceAgree();

    public String getServer();

    public boolean getAllowUntrustedServer();

    public void publishIfAuthenticated();

    public void warnIfMissingAuthenticationRequired();

    /**
     * The message of a failed publication.
     */
    public void onError(Action<String> action);

    /**
     * The action receives the extension itself, letting a script group its configuration into one
     * block.
     */
    public void background(Action<? super BuildScanExtension> action);

    @Deprecated
    public void setCaptureTaskInputFiles(boolean capture);

    @Deprecated
    public boolean isCaptureTaskInputFiles();

    public BuildScanDataObfuscation getObfuscation();

    public void obfuscation(Action<? super BuildScanDataObfuscation> action);

    public BuildScanCaptureSettings getCapture();

    public void capture(Action<? super BuildScanCaptureSettings> action);

}
