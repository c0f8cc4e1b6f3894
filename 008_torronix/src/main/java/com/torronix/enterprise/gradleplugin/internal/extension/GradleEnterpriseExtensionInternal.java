package com.torronix.enterprise.gradleplugin.internal.extension;

import com.torronix.enterprise.gradleplugin.GradleEnterpriseExtension;

import java.util.function.Supplier;

/**
 * The {@code gradleEnterprise} extension as the plugin wraps it: a header may also be given as a
 * supplier of its value.
 */
public interface GradleEnterpriseExtensionInternal extends GradleEnterpriseExtension {

    void addHttpHeader(String name, Supplier<String> value);
}
