package com.torronix.develocity.agent.gradle.internal.util;

import java.util.concurrent.Callable;

import org.gradle.api.provider.Property;
import org.gradle.api.provider.Provider;

/**
 * Creates the objects, properties and providers of the test task configuration.
 */
public interface ProviderApi {

    <T> T newInstance(Class<? extends T> type, Object... parameters);

    <T> Property<T> property(Class<T> valueType);

    <T> Provider<T> provider(Callable<? extends T> value);
}
