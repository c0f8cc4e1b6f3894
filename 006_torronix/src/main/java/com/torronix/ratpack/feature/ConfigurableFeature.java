/*
 * Gives a feature interface a config object. The static helpers register a lazily built singleton
 * binding that runs FeatureCreator.ofConf, add the feature to the Feature set binding, optionally
 * bind its config to a path, and collect decorator specs for ofConf to apply. At runtime the
 * feature is a proxy whose handler serves conf() and the default methods.
 */
package com.torronix.ratpack.feature;

import com.google.inject.Binder;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;
import com.torronix.obfuscation.KeepMethods;
import com.torronix.obfuscation.ObfuscationControl;
import com.torronix.ratpack.config.ConfigBinder;
import com.torronix.util.reflect.DefaultMethodHandles;

import java.lang.reflect.Method;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import ratpack.func.Action;
import ratpack.util.Exceptions;

/**
 * Feature type that provides a configuration class to control various fine-grained behavior details.
 *
 * @param <T> the config type
 */
@KeepMethods
public interface ConfigurableFeature<T> extends Feature {

    /**
     * Binds a configurable feature by calling {@link FeatureCreator#ofConf(Class, Consumer)} with the given spec.
     */
    static <C, T extends ConfigurableFeature<C>> void of(Class<T> type, Binder binder, Consumer<? super FeatureBuilder<C>> spec) {
        ObfuscationControl.requireClassName(type, () -> "is feature type");
        binder = binder.skipSources(ConfigurableFeature.class);
        // The provider is resolved only inside the lambda, so FeatureCreator and the spec run when
        // the feature is first needed, and only once, given the singleton scope.
        Provider<FeatureCreator> provider = binder.getProvider(FeatureCreator.class);
        binder.bind(type).toProvider(() -> provider.get().ofConf(type, spec)).in(Singleton.class);
        Multibinder.newSetBinder(binder, Feature.class).addBinding().to(type);
    }

    /**
     * As {@link #of(Class, Binder, Consumer)} but also binds the config to the given path to be configured.
     */
    static <C, T extends ConfigurableFeature<C>> void ofBinding(Class<T> type, Binder binder, String bindPath, Consumer<? super FeatureBuilder<C>> spec) {
        of(type, binder, spec);
        // The config class is read from the feature type's ConfigurableFeature type argument,
        // which is the same class ofConf fetches from the injector.
        ConfigBinder.bindConfigPath(binder.skipSources(ConfigurableFeature.class), bindPath, FeatureFactory.configTypeOf(type));
    }

    /**
     * Allows to contribute to the definition of a configurable feature.
     *
     * @see FeatureBuilder
     */
    static <C, T extends ConfigurableFeature<C>> void decorate(Class<T> type, Binder binder, Consumer<? super FeatureBuilder<C>> spec) {
        binder = binder.skipSources(ConfigurableFeature.class);
        // Specs land in a set keyed by both the feature type and the config type; ofConf applies
        // them after the feature's own spec.
        Multibinder.newSetBinder(binder, FeatureDecorator.keyOf(type)).addBinding().toInstance(spec::accept);
    }

    T conf();

    default void ifEnabled(Action<T> block) {
        if (isEnabled()) {
            // Checked exceptions from the block are rethrown unchecked.
            Exceptions.uncheck(() -> block.execute(conf()));
        }
    }

    default <U> Optional<U> map(Function<? super T, ? extends U> mapper) {
        if (isEnabled()) {
            // Also empty when conf() is null or when the mapper returns null.
            return Optional.ofNullable(conf()).map(mapper);
        } else {
            return Optional.empty();
        }
    }

    class ConfigProxyHandler<C> extends FeatureProxyHandler {

        private final C config;

        ConfigProxyHandler(Class<?> type, C config, boolean optional, boolean requestOverridable, boolean exposeToUi, Supplier<Boolean> enabled) {
            super(type, optional, requestOverridable, exposeToUi, enabled);
            this.config = config;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

            String methodName = method.getName();
            // Any method named conf returns the stored config, whatever its arguments.
            if (methodName.equals("conf")) {
                return config;
            }

            if (method.isDefault()) {
                Class<?> declaringClass = method.getDeclaringClass();
                if (declaringClass.equals(ConfigurableFeature.class)) {
                    // Runs ifEnabled and map against the proxy, so their isEnabled() and conf()
                    // calls come back through this handler; other default methods go to the parent
                    // handler.
                    return DefaultMethodHandles.forProxy(proxy, method).invokeWithArguments(args);
                }
            }

            return super.invoke(proxy, method, args);
        }
    }

}
