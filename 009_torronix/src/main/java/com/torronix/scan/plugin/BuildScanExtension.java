package com.torronix.scan.plugin;

import org.gradle.api.Action;

/**
 * The {@code buildScan} block of the older plugin ids: user data added to the scan, actions run at
 * the end of the build and once the scan is published, the terms of service and publishing.
 */
public interface BuildScanExtension {

    void tag(String tag);

    void value(String name, String value);

    void link(String name, String url);

    void buildFinished(Action<? super BuildResult> action);

    void buildScanPublished(Action<? super PublishedBuildScan> action);

    void setTermsOfServiceUrl(String termsOfServiceUrl);

    String getTermsOfServiceUrl();

    void setTermsOfServiceAgree(String agree);

    String getTermsOfServiceAgree();

    void setServer(String server);

    String getServer();

    void setAllowUntrustedServer(boolean allow);

    boolean getAllowUntrustedServer();

    void publishAlways();

    void publishAlwaysIf(boolean condition);

    void publishOnFailure();

    void publishOnFailureIf(boolean condition);

    void setUploadInBackground(boolean uploadInBackground);

    boolean isUploadInBackground();
}
