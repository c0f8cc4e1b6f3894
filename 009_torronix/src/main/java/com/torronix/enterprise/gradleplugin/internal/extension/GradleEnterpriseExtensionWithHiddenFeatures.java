package com.torronix.enterprise.gradleplugin.internal.extension;

import com.torronix.enterprise.gradleplugin.GradleEnterpriseExtension;

/**
 * The {@code gradleEnterprise} extension with the settings that are not part of its public type.
 */
public interface GradleEnterpriseExtensionWithHiddenFeatures extends GradleEnterpriseExtension {

    void addHttpHeader(String name, String value);
}
