package com.torronix.scan.plugin;

import org.gradle.api.Action;
import org.gradle.api.NonExtensible;

@NonExtensible
public interface BuildScanExtension {

    public void tag(String name);

    public void value(String name, String value);

    public void link(String name, String url);

    public void buildFinished(Action<? super BuildResult> action);

    public void buildScanPublished(Action<? super PublishedBuildScan> action);

    public void setLicenseAgreementUrl(String licenseAgreementUrl);

    public void setLicenseAgree(String licenseAgree);

    public void setTermsOfServiceUrl(String termsOfServiceUrl);

    public void setTermsOfServiceAgree(String agree);

    public void setServer(String server);

    public void setAllowUntrustedServer(boolean value);

    public void publishAlways();

    public void publishAlwaysIf(boolean publish);

    public void publishOnFailure();

    public void publishOnFailureIf(boolean publish);

    public void setUploadInBackground(boolean uploadInBackground);

}
