package com.torronix.enterprise.gradleplugin.internal.extension;

/**
 * The {@code gradleEnterprise} extension with the settings that are not part of its public type.
 */
public interface GradleEnterpriseExtensionWithHiddenFeatures extends GradleEnterpriseExtensionInternal {

    void addHttpHeader(String name, String value);
}
