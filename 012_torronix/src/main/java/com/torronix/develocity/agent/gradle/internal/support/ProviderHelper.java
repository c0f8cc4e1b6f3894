/*
 * Wraps Gradle's ObjectFactory and ProviderFactory to create properties and providers, choosing
 * per call between newer provider API methods and callable-based fallbacks by consulting
 * BuildAgentFeatures. The ProviderApi methods forward to the create* methods, so both spellings
 * behave alike. Fallback providers are built with providerFactory.provider, whose callable runs
 * again on every query, so they read their sources lazily just as the mapped forms do. The string
 * converters transform present values only and leave absent providers absent.
 */
package com.torronix.develocity.agent.gradle.internal.support;

import com.torronix.develocity.agent.gradle.internal.util.ProviderApi;

import java.io.Serializable;
import java.util.Collections;
import java.util.concurrent.Callable;

import javax.inject.Inject;

import org.gradle.api.Transformer;
import org.gradle.api.model.ObjectFactory;
import org.gradle.api.provider.HasMultipleValues;
import org.gradle.api.provider.Property;
import org.gradle.api.provider.Provider;
import org.gradle.api.provider.ProviderFactory;
import org.gradle.api.provider.SetProperty;
import org.gradle.internal.classpath.Instrumented;

// Creates properties and providers, with fallbacks for Gradle versions that lack the newer provider API.
public class ProviderHelper implements ProviderApi {

    private final ObjectFactory objectFactory;
    private final ProviderFactory providerFactory;

    @Inject
    public ProviderHelper(ObjectFactory objectFactory, ProviderFactory providerFactory) {
        this.objectFactory = objectFactory;
        this.providerFactory = providerFactory;
    }

    public <T> T createInstance(Class<? extends T> type, Object... parameters) {
        return objectFactory.newInstance(type, parameters);
    }

    public <T> Property<T> createProperty(Class<T> valueType) {
        return objectFactory.property(valueType);
    }

    /**
     * The three ProviderApi methods below only forward to the create* methods.
     */
    @Override
    public <T> T newInstance(Class<? extends T> type, Object... parameters) {
        return createInstance(type, parameters);
    }

    @Override
    public <T> Property<T> property(Class<T> valueType) {
        return createProperty(valueType);
    }

    @Override
    public <T> Provider<T> provider(Callable<? extends T> value) {
        return createProvider(value);
    }

    public <T> SetProperty<T> createSetProperty(Class<T> elementType) {
        return objectFactory.setProperty(elementType);
    }

    /**
     * The callable runs on each query, not once; a null result makes the provider absent.
     */
    public <T> Provider<T> createProvider(Callable<? extends T> value) {
        return providerFactory.provider(value);
    }

    /**
     * An unset system property gives an absent provider; an empty value counts as true, as in
     * booleanOf.
     */
    public Provider<Boolean> booleanSystemProperty(String propertyName) {
        return booleanOf(systemProperty(propertyName));
    }

    public Provider<String> systemProperty(String propertyName) {
        if (BuildAgentFeatures.supportsVersionAmSecond()) {
            return providerFactory.systemProperty(propertyName);
        }

        // The instrumented fallback reads the property inside a callable, with a fixed string as
        // second argument, so the value is read at query time.
        return providerFactory.provider((Serializable & Callable<String>) () -> Instrumented
            .systemProperty(propertyName, "com.torronix.develocity.agent.gradle.internal.d.f"));
    }

    public Provider<Boolean> gradlePropertyBoolean(final String propertyName) {
        if (BuildAgentFeatures.supportsVersionAk()) {
            return providerFactory.gradleProperty(propertyName).map(new Transformer<Boolean, String>() {
                @Override
                public Boolean transform(String s) {
                    return toBoolean(s);
                }

                private Boolean toBoolean(String s) {
                    // Worked cases: the literal text null yields null, so the provider is absent,
                    // an empty value yields true, TRUE yields true, and yes yields false, since
                    // parseBoolean accepts only true in any case.
                    return "null".equals(s) ? null : s.isEmpty() || Boolean.parseBoolean(s);
                }
            });
        } else {
            // Below the VERSION_AK bound the Gradle property is not read at all; the callable
            // returns null, so the provider is always absent.
            return providerFactory.provider(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return nullValue();
                }

                private Boolean nullValue() {
                    return null;
                }
            });
        }
    }


    /**
     * With convention the value applies only until something sets the property explicitly; the
     * fallback set stores it as the actual value instead.
     */
    public <T> Property<T> setConventionOrValue(Property<T> property, T value) {
        if (BuildAgentFeatures.supportsVersionAB()) {
            property.convention(value);
        } else {
            property.set(value);
        }
        return property;
    }

    public <P extends HasMultipleValues<T>, T> P setConventionOrValues(P property, Provider<? extends Iterable<? extends T>> value) {
        if (BuildAgentFeatures.supportsVersionAB()) {
            property.convention(value);
        } else {
            property.set(value);
        }
        return property;
    }

    /**
     * The convention form defaults to an empty collection; the fallback empty() sets the value to
     * empty outright.
     */
    public <P extends HasMultipleValues<T>, T> P clearOrDefaultEmpty(P property) {
        if (BuildAgentFeatures.supportsVersionAB()) {
            property.convention(Collections.<T>emptySet());
        } else {
            property.empty();
        }
        return property;
    }

    public <T> Property<T> setConventionOrProvider(Property<T> property, Provider<? extends T> provider) {
        if (BuildAgentFeatures.supportsVersionAB()) {
            property.convention(provider);
        } else {
            property.set(provider);
        }
        return property;
    }

    /**
     * The override wins whenever present; with neither present the result is absent, since the
     * fallback callable then returns mainProperty.getOrNull(), which is null.
     */
    public <T> Provider<T> firstPresentOrFallback(Provider<T> overrideProperty, Provider<T> mainProperty) {
        if (BuildAgentFeatures.supportsVersionAt()) {
            return overrideProperty.orElse(mainProperty);
        } else {
            return providerFactory.provider((Serializable & Callable<T>) () -> overrideProperty.isPresent() ? overrideProperty.get() : mainProperty.getOrNull());
        }
    }

    /**
     * Same precedence as firstPresentOrFallback, with a fixed value in place of a second provider.
     */
    public <T> Provider<T> orValue(Provider<T> overrideProperty, T fallbackValue) {
        if (BuildAgentFeatures.supportsVersionAt()) {
            return overrideProperty.orElse(fallbackValue);
        } else {
            return providerFactory.provider((Callable<T> & Serializable) () -> overrideProperty.isPresent() ? overrideProperty.get() : fallbackValue);
        }
    }

    public <S, T> Provider<T> mapOrCompute(Provider<S> sourceProvider, Transformer<? extends T, ? super S> transformer) {
        // The fallback applies the transformer only when the source is present and returns null
        // otherwise, matching map, where an absent source stays absent; a transformer returning
        // null also yields an absent provider on both paths.
        if (BuildAgentFeatures.supportsVersionAkAlt()) {
            return sourceProvider.map(transformer);
        } else {
            return providerFactory.provider(
                (Callable<T> & Serializable) () -> sourceProvider.isPresent() ? transformer.transform(sourceProvider.get()) : null
            );
        }
    }

    public <T> Provider<T> forUseAtConfigTime(Provider<T> provider) {
        // Outside the VERSION_AE to VERSION_F range the provider is returned unchanged.
        return BuildAgentFeatures.supportsVersionAeAndF()
            ? provider.forUseAtConfigurationTime()
            : provider;

    }

    public Provider<Boolean> booleanOf(Provider<String> provider) {
        return provider.map(new Transformer<Boolean, String>() {
            @Override
            public Boolean transform(String fallbackAsString) {
                return toBoolean(fallbackAsString);
            }

            private Boolean toBoolean(String fallbackAsString) {
                // Unlike gradlePropertyBoolean there is no case for the text null: an empty value
                // gives true, "1" gives false, and only true in any case gives true.
                return fallbackAsString.isEmpty() || Boolean.parseBoolean(fallbackAsString);
            }
        });
    }

    public Provider<Integer> integerOf(Provider<String> provider) {
        return provider.map(new Transformer<Integer, String>() {
            @Override
            public Integer transform(String string) {
                return toInteger(string);
            }

            private Integer toInteger(String string) {
                // Runs at query time; text that is not a decimal int, such as "" or "1.5", throws
                // NumberFormatException from get(), not from this method.
                return Integer.parseInt(string);
            }
        });
    }

}
