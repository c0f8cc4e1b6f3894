/*
 * Defines the contract every feature type implements, along with static helpers that register
 * feature types with Guice and derive naming keys from them. of() binds a type to a lazily created
 * singleton and adds it to the shared Set<Feature> multibinding. decorate() collects extra spec
 * consumers under a per-type key. The key helpers turn an interface name into config,
 * system-property and environment-variable names. FeatureProxyHandler answers calls on
 * proxy-backed feature instances from fixed flags and an enabled supplier.
 */
package com.torronix.ratpack.feature;

import com.google.common.base.CaseFormat;
import com.google.inject.Binder;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;
import com.torronix.obfuscation.KeepMethods;
import com.torronix.obfuscation.ObfuscationControl;
import com.torronix.util.reflect.DefaultMethodHandles;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Supplier;

import ratpack.func.Block;

@KeepMethods
public interface Feature {

    static <T extends Feature> void of(Class<T> type, Binder binder, Consumer<? super FeatureSpec> spec) {
        ObfuscationControl.requireClassName(type, () -> "is feature type");
        Binder skipSourceBinder = binder.skipSources(Feature.class);
        // This provider is only looked up when the feature is first requested, so FeatureCreator
        // is resolved from the finished injector. The singleton scope means createFeature runs at
        // most once per type.
        Provider<FeatureCreator> provider = skipSourceBinder.getProvider(FeatureCreator.class);
        skipSourceBinder.bind(type).toProvider((Provider<T>) () -> {
            return provider.get().createFeature(type, spec);
        }).in(Singleton.class);
        // The feature is also added to the Set<Feature> multibinding, so code injecting that set
        // sees every type registered through of().
        addToFeatureSet(type, skipSourceBinder);
    }

    static <T extends Feature> void addToFeatureSet(Class<T> type, Binder binder) {
        Multibinder.newSetBinder(binder, Feature.class).addBinding().to(type);
    }

    static <T extends Feature> void decorate(Class<T> type, Binder binder, Consumer<? super FeatureSpec> spec) {
        if (ConfigurableFeature.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException(type.getName() + " implements ConfigurableFeature. Use FeatureBuilder.ofConf() method instead.");
        }
        // Each call adds another consumer to the set bound under this type's decorator key.
        // Repeated calls accumulate rather than replace.
        Multibinder.newSetBinder(binder, FeatureDecorator2.keyFor(type)).addBinding().toInstance(spec::accept);
    }


    /**
     * Only interfaces directly implemented by the class are checked, and the first one assignable
     * to Feature wins. For example, a class implementing DarkModeFeature maps to DarkModeFeature.
     * For a JDK proxy, getInterfaces returns the proxied interfaces, so proxy instances resolve to
     * their feature interface too.
     */
    static Class<? extends Feature> featureClass(Class<? extends Feature> type) {
        Class<?> targetType = null;
        if (!type.isInterface()) {
            for (Class<?> aClass : type.getInterfaces()) {
                if (Feature.class.isAssignableFrom(aClass)) {
                    targetType = aClass;
                    break;
                }
            }
        } else {
            targetType = type;
        }
        if (targetType == null) {
            throw new IllegalArgumentException(type + " is not a Feature subtype");
        }
        @SuppressWarnings("unchecked")
        Class<? extends Feature> featureClass = (Class<? extends Feature>) targetType;
        return featureClass;
    }

    /**
     * The "Feature" suffix is trimmed before lower-camel conversion: DarkModeFeature becomes
     * "DarkMode" and then "darkMode". Both state resolvers and the UI field names rely on this
     * key.
     */
    static String key(Class<? extends Feature> type) {
        Class<?> targetType = featureClass(type);
        String name = targetType.getSimpleName();
        if (name.endsWith("Feature")) {
            name = name.substring(0, name.length() - "Feature".length());
        }
        return CaseFormat.UPPER_CAMEL.to(CaseFormat.LOWER_CAMEL, name);
    }

    /**
     * Converts the key to upper underscore, so "darkMode" becomes "DARK_MODE".
     */
    static String envKey(Class<? extends Feature> type) {
        return CaseFormat.LOWER_CAMEL.to(CaseFormat.UPPER_UNDERSCORE, key(type));
    }

    /**
     * For example, the prefix "App" with DarkModeFeature gives "app.feature.darkMode".
     */
    static String sysPropName(String sysPropKey, Class<? extends Feature> type) {
        return sysPropKey.toLowerCase(Locale.ROOT) + ".feature." + key(type);
    }

    /**
     * The double underscore separates the prefix from the feature part. For example, "app" with
     * DarkModeFeature gives "APP_FEATURE__DARK_MODE".
     */
    static String envVarName(String prefix, Class<? extends Feature> type) {
        return prefix.toUpperCase(Locale.ROOT) + "_FEATURE__" + envKey(type);
    }

    boolean isEnabled();

    default boolean isOptional() {
        return false;
    }

    default boolean isRequestOverridable() {
        return false;
    }

    default boolean isExposeToUi() {
        return false;
    }

    default void ifEnabled(Runnable block) {
        if (isEnabled()) {
            block.run();
        }
    }

    default void ifEnabledChecked(Block block) throws Exception {
        if (isEnabled()) {
            block.execute();
        }
    }

    default String key() {
        return key(getClass());
    }

    default Class<? extends Feature> featureClass() {
        return featureClass(getClass());
    }

    /**
     * Serves as the InvocationHandler behind proxy feature instances. The flags are fixed at
     * construction, while the enabled state is read again from the supplier on every isEnabled
     * call.
     */
    class FeatureProxyHandler implements InvocationHandler {

        private final Class<?> featureType;
        private final Supplier<Boolean> enabledSupplier;
        private final boolean optional;
        private final boolean requestOverridable;
        private final boolean exposeToUi;

        FeatureProxyHandler(Class<?> type, boolean optional, boolean allowRequestOverride, boolean exposeToUi, Supplier<Boolean> enabled) {
            this.featureType = type;
            this.enabledSupplier = enabled;
            this.optional = optional;
            this.requestOverridable = allowRequestOverride;
            this.exposeToUi = exposeToUi;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String methodName = method.getName();

            if (methodName.equals("isEnabled")) {
                // The supplier is not cached, so the enabled state can change between calls.
                return enabledSupplier.get();
            }

            if (methodName.equals("isOptional")) {
                return optional;
            }

            if (methodName.equals("isRequestOverridable")) {
                return requestOverridable;
            }

            if (methodName.equals("isExposeToUi")) {
                return exposeToUi;
            }

            if (methodName.equals("toString")) {
                return "[Feature=" + featureType.getName() + "]";
            }

            // Identity hashing and reference equality keep proxies consistent with each other,
            // since a proxy has no state of its own to compare.
            if (methodName.equals("hashCode")) {
                return System.identityHashCode(proxy);
            }

            if (methodName.equals("equals") && args.length == 1) {
                return proxy == args[0];
            }

            // Default methods of feature interfaces run their own body against the proxy
            if (method.isDefault() && Feature.class.isAssignableFrom(method.getDeclaringClass())) {
                return DefaultMethodHandles.forProxy(proxy, method).invokeWithArguments(args);
            }

            // Any abstract method other than the ones handled above has no answer here, so calling
            // it fails.
            throw new NoSuchMethodException("Feature does not have method: " + method);
        }
    }
}
