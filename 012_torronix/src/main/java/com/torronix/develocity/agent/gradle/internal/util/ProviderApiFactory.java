package com.torronix.develocity.agent.gradle.internal.util;

import com.torronix.develocity.agent.gradle.internal.support.ProviderHelper;

import org.gradle.api.model.ObjectFactory;
import org.gradle.api.provider.ProviderFactory;

/**
 * Gives the provider API of a project, with the fallbacks of {@link ProviderHelper} for older
 * Gradle versions.
 */
public final class ProviderApiFactory {

    private static final ProviderApiFactory INSTANCE = new ProviderApiFactory();

    public static ProviderApiFactory getInstance() {
        return INSTANCE;
    }

    public ProviderApi safeProviderApi(ObjectFactory objects, ProviderFactory providers) {
        return new ProviderHelper(objects, providers);
    }

    private ProviderApiFactory() {
    }
}
