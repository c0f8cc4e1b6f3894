/*
 * Holds the Gradle lazy properties behind the predictive selection settings and fills them with
 * conventions in the constructor. Connection settings are derived from the injected shared test
 * acceleration state. The discovery cache settings come from the project layout and computed
 * defaults. Four extra properties mirror the matching system properties, read through whichever
 * provider API the running Gradle supports, and two internal flags mirror Gradle properties. Every
 * value is computed lazily, so nothing is read or parsed until a property is queried. The must-run
 * criteria object is created once and shared by both of its accessors.
 */
package com.torronix.enterprise.gradleplugin.testselection.internal;

import com.torronix.develocity.agent.gradle.internal.StateAccess;
import com.torronix.enterprise.gradleplugin.testacceleration.internal.compatibility.AccelerationFeatures;
import com.torronix.enterprise.gradleplugin.testselection.PredictiveTestSelectionExtension;
import com.torronix.enterprise.gradleplugin.testselection.PredictiveTestSelectionMode;
import com.torronix.enterprise.gradleplugin.testselection.PredictiveTestSelectionProfile;
import com.torronix.obfuscation.Keep;

import java.io.Serializable;
import java.net.URI;
import java.util.concurrent.Callable;

import javax.inject.Inject;

import org.gradle.api.Action;
import org.gradle.api.InvalidUserDataException;
import org.gradle.api.Transformer;
import org.gradle.api.file.ProjectLayout;
import org.gradle.api.model.ObjectFactory;
import org.gradle.api.provider.Property;
import org.gradle.api.provider.Provider;
import org.gradle.api.provider.ProviderFactory;
import org.gradle.internal.classpath.Instrumented;

import static java.lang.String.format;

/**
 * @see PredictiveTestSelectionExtension for docs
 */
public abstract class DefaultPredictiveTestSelectionExtension implements PredictiveTestSelectionExtensionInternal {

    /**
     * Created once at the end of the constructor, so every call to getMustRun and every mustRun
     * action sees the same instance.
     */
    private final PredictiveTestSelectionExtension.MustRunCriteria mustRunCriteria;

    /**
     * These four mirrors are separate from getEnabled, getMode, getProfile and the fallback
     * property. Nothing in this class merges a mirror into the property configured in the build
     * script.
     */
    private final Property<Boolean> enabledFromSystemProperty;
    private final Property<PredictiveTestSelectionMode> modeFromSystemProperty;
    private final Property<PredictiveTestSelectionProfile> profileFromSystemProperty;
    private final Property<Boolean> fallbackToRegularExecutionFromSystemProperty;

    /**
     * Conventions only supply defaults, so values the build script sets later still take effect.
     */
    @Inject
    public DefaultPredictiveTestSelectionExtension(ObjectFactory objectFactory, ProviderFactory providers, ProjectLayout projectLayout, Provider<StateAccess.TestAccelerationState> stateAccess) {
        getEnabled().convention(false);

        // A state whose server string is null maps to null, which leaves the convention without a
        // value rather than failing.
        getServer().convention(stateAccess.map(state -> state.getServer() == null ? null : URI.create(state.getServer())));
        // The access key is looked up under the host of the server URI. No server, or no key for
        // that host, leaves the property without a value.
        getAccessKey().convention(stateAccess.map(state -> state.getServer() == null ? null : state.lookupAccessKey(URI.create(state.getServer()).getHost()).orElse(null)));
        // The orElse covers a state provider that has no value at all, so this property is always
        // false or the state's flag.
        getAllowUntrustedServer().convention(stateAccess.map(StateAccess.TestAccelerationState::isAllowUntrustedServer).orElse(false));

        // The directory is derived lazily from the build directory, so a build directory changed
        // later still moves this cache with it.
        getDiscoveryResultsCacheDirectory().convention(projectLayout.getBuildDirectory().dir("test-acceleration/discovery-results-cache"));
        // The intersection cast makes the lambda serializable; the same cast is applied to the
        // other lambdas and method references in this file.
        getDiscoveryResultsCacheMaxEntriesCount().convention(providers.provider((Callable<Integer> & Serializable) DiscoveryResultsCacheDefaults::maxEntriesCount));

        this.enabledFromSystemProperty = objectFactory.property(Boolean.class);
        this.modeFromSystemProperty = objectFactory.property(PredictiveTestSelectionMode.class);
        this.profileFromSystemProperty = objectFactory.property(PredictiveTestSelectionProfile.class);
        this.fallbackToRegularExecutionFromSystemProperty = objectFactory.property(Boolean.class);

        // Both branches read the system property only when the provider is queried. An unset
        // property gives a provider with no value, either through map on an absent provider or
        // through a callable that returns null.
        if (AccelerationFeatures.supportsSystemPropertyProviders()) {
            // Parsing happens on query, so a bad value fails the first read of the mode and not
            // construction.
            modeFromSystemProperty.set(providers.systemProperty("pts.mode").map(new Transformer<PredictiveTestSelectionMode, String>() {
                @Override
                public PredictiveTestSelectionMode transform(String ptsModeAsString) {
                    return parseMode(ptsModeAsString);
                }
            }));
            // Boolean.parseBoolean gives true only for "true" in any casing: "TRUE" is true, while
            // "yes" or "1" are false.
            enabledFromSystemProperty.set(providers.systemProperty("pts.enabled").map(new Transformer<Boolean, String>() {
                @Override
                public Boolean transform(String ptsEnabledAsString) {
                    return Boolean.parseBoolean(ptsEnabledAsString);
                }
            }));
            profileFromSystemProperty.set(providers.systemProperty("pts.profile").map(new Transformer<PredictiveTestSelectionProfile, String>() {
                @Override
                public PredictiveTestSelectionProfile transform(String ptsStrategyAsString) {
                    return parseProfile(ptsStrategyAsString);
                }
            }));
            fallbackToRegularExecutionFromSystemProperty.set(providers.systemProperty("develocity.testing.fallbackToRegularExecutionOnMissingJUnitPlatform").map(new Transformer<Boolean, String>() {
                @Override
                public Boolean transform(String fallbackAsString) {
                    return Boolean.parseBoolean(fallbackAsString);
                }
            }));
        } else {
            // This branch covers Gradle versions without system property providers. It reads the
            // property through Instrumented, passing this class's name.
            modeFromSystemProperty.set(providers.provider((Callable<PredictiveTestSelectionMode> & Serializable) ()
                -> {
                    String s = Instrumented.systemProperty("pts.mode", DefaultPredictiveTestSelectionExtension.class.getName());
                    return s == null ? null : parseMode(s);
                })
            );
            enabledFromSystemProperty.set(providers.provider((Callable<Boolean> & Serializable) ()
                -> {
                    String s = Instrumented.systemProperty("pts.enabled", DefaultPredictiveTestSelectionExtension.class.getName());
                    return s == null ? null : Boolean.parseBoolean(s);
                })
            );
            profileFromSystemProperty.set(providers.provider((Callable<PredictiveTestSelectionProfile> & Serializable) ()
                -> {
                    String s = Instrumented.systemProperty("pts.profile", DefaultPredictiveTestSelectionExtension.class.getName());
                    return s == null ? null : parseProfile(s);
                })
            );
            fallbackToRegularExecutionFromSystemProperty.set(providers.provider((Callable<Boolean> & Serializable) ()
                -> {
                    String s = Instrumented.systemProperty("develocity.testing.fallbackToRegularExecutionOnMissingJUnitPlatform", DefaultPredictiveTestSelectionExtension.class.getName());
                    return s == null ? null : Boolean.parseBoolean(s);
                })
            );
        }

        // Without Gradle property providers, the fixed defaults below apply and the two Gradle
        // properties are never read.
        if (AccelerationFeatures.supportsGradlePropertyProviders()) {
            // Parsed with the lenient rule in toBooleanProvider: absent gives false, "" or "True"
            // give true, and "1" gives false.
            getDebug().convention(toBooleanProvider(providers.gradleProperty("gradle.internal.testselection.debug")));
            // Here the fallback is true, so the flag stays on unless a value other than empty or
            // "true" is given, such as "false".
            getAlwaysSelectFlakyTests().convention(toBooleanProvider(providers.gradleProperty("gradle.internal.testselection.alwaysSelectFlakyTests"), true));
        } else {
            getDebug().convention(false);
            getAlwaysSelectFlakyTests().convention(true);
        }
        mustRunCriteria = objectFactory.newInstance(PredictiveTestSelectionExtension.MustRunCriteria.class);
    }

    @Override
    @Keep
    public Property<Boolean> getEnabledFromSystemProperty() {
        return enabledFromSystemProperty;
    }

    @Override
    @Keep
    public Property<PredictiveTestSelectionMode> getModeFromSystemProperty() {
        return modeFromSystemProperty;
    }

    @Override
    @Keep
    public Property<PredictiveTestSelectionProfile> getProfileFromSystemProperty() {
        return profileFromSystemProperty;
    }

    @Override
    @Keep
    public Property<Boolean> getFallbackToRegularExecutionOnMissingJUnitPlatformFromSystemProperty() {
        return fallbackToRegularExecutionFromSystemProperty;
    }

    @Override
    @Keep
    public PredictiveTestSelectionExtension.MustRunCriteria getMustRun() {
        return mustRunCriteria;
    }

    @Override
    @Keep
    public void mustRun(Action<? super PredictiveTestSelectionExtension.MustRunCriteria> action) {
        // The action runs at once against the shared criteria. Calling mustRun twice therefore
        // adds to the same sets rather than replacing them.
        action.execute(mustRunCriteria);
    }

    private static Provider<Boolean> toBooleanProvider(Provider<String> value) {
        return toBooleanProvider(value, false);
    }

    /**
     * This differs from parseBoolean above: an empty value counts as true, so a property given
     * with no value turns the flag on. The default is used only when the property is absent.
     */
    private static Provider<Boolean> toBooleanProvider(Provider<String> value, boolean defaultValue) {
        return value.map(new Transformer<Boolean, String>() {
            @Override
            public Boolean transform(String b) {
                return "".equals(b) || "true".equalsIgnoreCase(b);
            }
        }).orElse(defaultValue);
    }

    /**
     * valueOf needs the exact, case-sensitive constant name. Any other text becomes an
     * InvalidUserDataException that names the property and the value.
     */
    private static PredictiveTestSelectionMode parseMode(String ptsModeAsString) {
        try {
            return PredictiveTestSelectionMode.valueOf(ptsModeAsString);
        } catch (IllegalArgumentException e) {
            throw new InvalidUserDataException(format("Failed to parse Predictive Test Selection mode in system property '%s' with value: %s", "pts.mode", ptsModeAsString), e);
        }
    }

    private static PredictiveTestSelectionProfile parseProfile(String ptsProfileAsString) {
        try {
            return PredictiveTestSelectionProfile.valueOf(ptsProfileAsString);
        } catch (IllegalArgumentException e) {
            throw new InvalidUserDataException(format("Failed to parse Predictive Test Selection profile in system property '%s' with value: %s", "pts.profile", ptsProfileAsString), e);
        }
    }

}
