/*
 * Builds features as dynamic proxies from specs given at binding time. ofConf and createFeature
 * each make a builder, run the caller's spec on it, apply any decorators bound in the injector for
 * that type, then resolve enabledness once against the ApplicationMode, the resolver's stored
 * state and the entitlements. Rules are predicates over a FeatureRegistry that reads the mode and
 * fetches other features from the injector. The resulting supplier either returns that fixed value
 * or, when request overrides are allowed, re-checks the rules and the execution's
 * FeatureStateResolver on each call.
 */
package com.torronix.ratpack.feature;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimaps;
import com.google.common.reflect.TypeParameter;
import com.google.common.reflect.TypeToken;
import com.google.inject.Binding;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Singleton;
import com.torronix.nullability.Nullable;
import com.torronix.ratpack.appmeta.mode.ApplicationMode;
import com.torronix.ratpack.appmeta.mode.Environment;
import com.torronix.ratpack.appmeta.mode.Visibility;
import com.torronix.ratpack.bootstrap.Entitlements;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import ratpack.exec.Execution;
import ratpack.util.Types;

@Singleton
final class FeatureFactory implements FeatureCreator {

    private final Injector injector;
    private final ApplicationMode mode;
    private final FeatureStateResolver featureController;
    private final Entitlements entitlements;

    @Inject
    FeatureFactory(
        Injector injector,
        ApplicationMode mode,
        FeatureStateResolver featureController,
        Entitlements entitlementsHolder
    ) {
        this.injector = injector;
        this.mode = mode;
        this.featureController = featureController;
        this.entitlements = entitlementsHolder;
    }

    /**
     * Every config object and every feature that a rule or dependency names is fetched from the
     * injector here.
     */
    private <C> C instanceOf(Class<C> type) {
        return injector.getInstance(type);
    }

    private <F extends Feature> Set<FeatureDecorator2<F>> loadersOf(Class<F> type) {
        return setOf(FeatureDecorator2.keyFor(type));
    }

    private <C, F extends ConfigurableFeature<C>> Set<FeatureDecorator<C, F>> decoratorsOf(Class<F> type) {
        return setOf(FeatureDecorator.keyOf(type));
    }

    /**
     * Wraps the key's type in Set, e.g. FeatureDecorator<FooConfig, Foo> becomes
     * Set<FeatureDecorator<FooConfig, Foo>>, the type under which a Multibinder exposes its
     * elements; only the type is kept, not any binding annotation.
     */
    private static <T> Key<Set<T>> setKeyOf(Key<T> key) {
        return (Key<Set<T>>) Key.get(
            new TypeToken<Set<T>>() {
            }.where(new TypeParameter<T>() {
            }, (TypeToken<T>) TypeToken.of(key.getTypeLiteral().getType())).getType()
        );
    }

    @SuppressWarnings("unchecked")
    private <T> Set<T> setOf(Key<T> key) {
        // When the injector has no binding for the set, as when nothing registered a decorator for
        // this feature, an empty set is returned instead of failing.
        Binding<Set<T>> binding = injector.getExistingBinding(setKeyOf(key));
        if (binding == null) {
            return Collections.emptySet();
        } else {
            return binding.getProvider().get();
        }
    }

    @Override
    public <C, T extends ConfigurableFeature<C>> T ofConf(Class<T> type, Consumer<? super FeatureBuilder<C>> action) {
        // Resolving the config class first lets the builder fetch the config instance in its
        // constructor, before any rule runs.
        Class<C> configType = configTypeOf(type);
        ConfigFeatureBuilder<C, T> spec = new ConfigFeatureBuilder<C, T>(type, configType);
        // The caller's spec runs before the decorators. Most builder methods OR into existing
        // rules, so decorators add to them, but filterConfig and overridableWhen replace the
        // earlier value, so a decorator's call wins.
        action.accept(spec);
        decoratorsOf(type).forEach(decorator -> decorator.decorate(spec));
        return spec.buildFeature();
    }

    @Override
    public <T extends Feature> T createFeature(Class<T> type, Consumer<? super FeatureSpec> action) {
        // Configurable types are refused here because only ofConf's builder supplies a config
        // object and the conf() handling.
        if (ConfigurableFeature.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException(type.getName() + " implements ConfigurableFeature. Use FeatureBuilder.ofConf() method instead.");
        }

        PlainFeatureBuilder<T> spec = new PlainFeatureBuilder<>(type);
        action.accept(spec);
        // Decorators bound for the plain feature type run after the caller's spec, on the same
        // builder.
        loadersOf(type).forEach(decorator -> decorator.decorate(spec));

        return spec.build();
    }

    /**
     * Resolves ConfigurableFeature's type parameter as seen from the feature type: for an
     * interface Foo extends ConfigurableFeature<FooConfig>, this returns FooConfig.class.
     */
    static <C, T extends ConfigurableFeature<C>> Class<C> configTypeOf(Class<T> type) {
        return Types.cast(
            (Class) TypeToken.of(type).resolveType(ConfigurableFeature.class.getTypeParameters()[0]).getRawType()
        );
    }

    /**
     * A null env or audience matches anything, so forEnv matches every audience of that
     * environment and forAudience every environment of that audience; only forEnvAndAudience
     * requires both to match.
     */
    private static final class EnvAudiencePredicate implements Predicate<FeatureRegistry> {
        private final Environment env;
        private final Visibility audience;

        static EnvAudiencePredicate forEnv(Environment env) {
            return new EnvAudiencePredicate(env, null);
        }

        static EnvAudiencePredicate forAudience(Visibility audience) {
            return new EnvAudiencePredicate(null, audience);
        }

        static EnvAudiencePredicate forEnvAndAudience(Environment env, Visibility audience) {
            return new EnvAudiencePredicate(env, audience);
        }

        private EnvAudiencePredicate(Environment env, Visibility audience) {
            this.env = env;
            this.audience = audience;
        }

        @Override
        public boolean test(FeatureRegistry ctx) {
            return (env == null || env == ctx.getMetadata().environment)
                && (audience == null || audience == ctx.getMetadata().audience);
        }
    }

    /**
     * Collects the rules for one feature. enableRule and disableRule start as always-false and
     * only grow by OR, so one matching rule is enough for each; defaultEnabledRule stays null
     * until a default rule is given, and computeEnabled treats null as enabled.
     */
    private class PlainFeatureBuilder<T extends Feature> implements FeatureSpec {
        protected final Class<T> featureType;
        protected final FeatureState defaultState;
        private Predicate<FeatureRegistry> enableRule = ctx -> false;
        private Predicate<FeatureRegistry> disableRule = ctx -> false;
        private final Set<Class<? extends Feature>> dependencies = new HashSet<>();
        private final Set<Class<? extends Feature>> bindToFeatures = new HashSet<>();
        @Nullable
        private Predicate<FeatureRegistry> defaultEnabledRule;
        private boolean optional;
        protected boolean requestOverridable;
        protected boolean exposeToUi;

        /**
         * Rules see the factory's ApplicationMode, and fetching another feature goes through the
         * injector, so a rule that names a feature makes the injector provide it when the rule is
         * tested.
         */
        private final FeatureRegistry context = new FeatureRegistry() {
            @Override
            public ApplicationMode getMetadata() {
                return mode;
            }

            @Override
            public <F extends Feature> F getFeature(Class<F> type) {
                return instanceOf(type);
            }
        };

        private PlainFeatureBuilder(Class<T> type) {
            this.featureType = type;
            // Read once here: ENABLED or DISABLED override the default rules and the optional
            // check, though a matching disable rule still wins over ENABLED, and bindTo features
            // ignore this state.
            this.defaultState = featureController.stateOf(type);
        }

        @Override
        public FeatureSpec filter(Predicate<? super FeatureRegistry> defaultEnabled) {
            // The first default rule is stored as is; later ones are ORed, so any one of them
            // returning true makes the default enabled.
            if (defaultEnabledRule == null) {
                defaultEnabledRule = defaultEnabled::test;
            } else {
                defaultEnabledRule = defaultEnabledRule.or(defaultEnabled);
            }
            return this;
        }

        @Override
        public FeatureSpec reset() {
            // Replaces every disable rule with one that always matches, so the feature resolves
            // disabled in every mode and checkRequired never throws.
            disableRule = m -> true;
            return this;
        }

        @Override
        public FeatureSpec useDefaults() {
            this.optional = true;
            return this;
        }

        @Override
        public FeatureSpec selectEditionChannel(Environment env, Visibility audience) {
            enableRule = enableRule.or(EnvAudiencePredicate.forEnvAndAudience(env, audience));
            return this;
        }

        @Override
        public FeatureSpec selectEditions(Environment... envs) {
            for (Environment env : envs) {
                enableRule = enableRule.or(EnvAudiencePredicate.forEnv(env));
            }
            return this;
        }

        @Override
        public FeatureSpec selectChannels(Visibility... audiences) {
            for (Visibility audience : audiences) {
                enableRule = enableRule.or(EnvAudiencePredicate.forAudience(audience));
            }
            return this;
        }

        @Override
        public FeatureSpec filterEditionChannel(Environment env, Visibility audience) {
            disableRule = disableRule.or(EnvAudiencePredicate.forEnvAndAudience(env, audience));
            return this;
        }

        @Override
        public FeatureSpec selectEdition(Environment env) {
            // Adds a disable rule; FeatureBuilder.disableForEnv routes here.
            disableRule = disableRule.or(EnvAudiencePredicate.forEnv(env));
            return this;
        }

        @Override
        public FeatureSpec selectChannel(Visibility audience) {
            disableRule = disableRule.or(EnvAudiencePredicate.forAudience(audience));
            return this;
        }

        @Override
        public FeatureSpec disable(Class<? extends Feature> feature) {
            // Disables this feature while the named feature is enabled; it is tested whenever
            // isDisabled runs, which for request-overridable features means on every call.
            disableRule = disableRule.or(ctx -> ctx.getFeature(feature).isEnabled());
            return this;
        }

        @Override
        public FeatureSpec enable(Class<? extends Feature> feature) {
            // Goes into the default rule rather than the enable rule, so it affects computeEnabled
            // but not the required-mode check.
            return filter(ctx -> ctx.getFeature(feature).isEnabled());
        }

        @Override
        public FeatureSpec only(Class<? extends Feature> feature) {
            // The opposite of disable: this feature is disabled whenever the named feature is not
            // enabled.
            disableRule = disableRule.or(ctx -> !ctx.getFeature(feature).isEnabled());
            return this;
        }

        @Override
        public FeatureSpec exclude(Class<? extends Feature> feature) {
            // Once any bindTo feature is given, computeEnabled ignores the rules and the stored
            // state and follows those features.
            bindToFeatures.add(feature);
            return this;
        }

        @Override
        public FeatureSpec selectIf(Function<? super ApplicationMode, Boolean> function) {
            // Evaluated once against the factory's mode; a later call replaces the value.
            this.requestOverridable = function.apply(mode);
            return this;
        }

        @Override
        public FeatureSpec unrestricted() {
            exposeToUi = true;
            return this;
        }

        @Override
        public FeatureSpec requireFeature(Class<? extends Feature> feature) {
            dependencies.add(feature);
            return this;
        }

        // determine if feature is enabled on the current mode
        protected boolean computeEnabled() {
            // Example: with no bindTo features, no matching disable rule and stored state
            // DEFAULTED, a non-optional feature with no default rules resolves enabled, while the
            // same feature marked optional, in a mode that is not unstable and without the
            // unstable_features entitlement, resolves disabled.
            if (bindToFeatures.isEmpty()) {
                if (isDisabled() || defaultState == FeatureState.DISABLED) {
                    return false;
                } else if (defaultState == FeatureState.ENABLED) {
                    return true;
                } else if (!optional || mode.unstable || entitlements.hasEntitlement("unstable_features")) {
                    return defaultEnabledRule == null || defaultEnabledRule.test(context);
                } else {
                    return false;
                }
            } else {
                // Groups the bindTo features by enabledness: if both true and false appear it
                // throws; otherwise the result is true only when none is disabled, e.g. two
                // enabled features give the single key true and so true.
                ImmutableListMultimap<Boolean, ? extends Feature> indexed = Multimaps.index(
                    Iterables.transform(bindToFeatures, context::getFeature),
                    Feature::isEnabled
                );
                if (indexed.keySet().size() > 1) {
                    throw new IllegalStateException("Mixed state bindTo enabledness: " + indexed);
                }
                return indexed.get(false).isEmpty();
            }
        }

        // whether the current mode matches the enable rules and no disable rule applies
        boolean matchesEnableRule() {
            // A matching disable rule hides any matching enable rule; the result feeds both the
            // required check and the handler built in build.
            return !isDisabled() && enableRule.test(context);
        }

        protected Supplier<Boolean> enabledSupplier(boolean defaultEnabled) {
            // Only request-overridable features re-evaluate on each call; the others keep the
            // value fixed at build time.
            if (requestOverridable) {
                return () -> {
                    // Per call: a matching disable rule forces false; a mode outside the enable
                    // rules keeps the built value; otherwise a state from the current execution's
                    // FeatureStateResolver wins, and with no execution, no resolver there, or
                    // DEFAULTED, the built value is used.
                    if (isDisabled()) {
                        return false;
                    } else if (!matchesEnableRule()) {
                        return defaultEnabled;
                    } else {
                        FeatureState control = Execution.currentOpt()
                            .flatMap(c -> c.maybeGet(FeatureStateResolver.class))
                            .map(c -> c.stateOf(featureType))
                            .orElse(FeatureState.DEFAULTED);
                        if (control == FeatureState.DEFAULTED) {
                            return defaultEnabled;
                        } else {
                            return control == FeatureState.ENABLED;
                        }
                    }
                };
            } else {
                return () -> defaultEnabled;
            }
        }

        private void checkRequired() {
            // Reached only after the feature resolved disabled; throws when it is not optional,
            // not covered by an enable rule for this mode and not explicitly disabled, e.g. a
            // non-optional feature with no rules at all fails in every mode.
            if (!optional && !matchesEnableRule() && !isDisabled()) {
                throw new IllegalStateException("Feature " + featureType.getName() + " is required for env " + mode.environment + " and audience " + mode.audience);
            }
        }

        private boolean isDisabled() {
            return disableRule.test(context);
        }

        private T build() {
            // Resolved once; the supplier keeps this result as its default value.
            boolean enabled = resolveEnabled();
            return newProxy(new Feature.FeatureProxyHandler(featureType, matchesEnableRule(), requestOverridable, exposeToUi, enabledSupplier(enabled)));
        }

        boolean resolveEnabled() {
            boolean enabled = computeEnabled();
            if (enabled) {
                // Dependencies are checked only when this feature is enabled; each is fetched from
                // the injector, and a disabled one stops the build with an exception naming both
                // types.
                for (Class<? extends Feature> dependency : dependencies) {
                    Feature feature = instanceOf(dependency);
                    if (!feature.isEnabled()) {
                        throw new IllegalStateException(featureType.getSimpleName() + " depends on disabled " + feature.featureClass().getSimpleName());
                    }
                }
            } else {
                checkRequired();
            }
            return enabled;
        }

        @SuppressWarnings("unchecked")
        protected T newProxy(InvocationHandler handler) {
            // The proxy implements only the feature interface and is defined in the current
            // thread's context class loader, which therefore has to see featureType.
            return Types.cast(Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class<?>[]{featureType}, handler));
        }
    }

    /**
     * Adds a config object and a config filter on top of the plain rules. Each FeatureSpec method
     * is overridden to forward to its FeatureBuilder counterpart, which calls the plain builder
     * through super, so either name reaches the same rule without looping back.
     */
    private final class ConfigFeatureBuilder<C, T extends ConfigurableFeature<C>> extends PlainFeatureBuilder<T> implements FeatureBuilder<C> {
        private final C config;
        private BiFunction<? super ApplicationMode, ? super C, Boolean> filter = (m, c) -> true;

        private ConfigFeatureBuilder(Class<T> type, Class<C> configType) {
            super(type);
            // The config comes from the injector while the builder is made, before any spec or
            // decorator runs, so every filter sees this one instance.
            this.config = instanceOf(configType);
        }

        @Override
        public FeatureBuilder<C> filterConfig(Predicate<? super C> predicate) {
            return filterConfigByMode((m, c) -> predicate.test(c));
        }

        @Override
        public FeatureBuilder<C> filterConfigByMode(BiFunction<? super ApplicationMode, ? super C, Boolean> predicate) {
            // Replaces any earlier filter instead of combining, so only the last filterConfig or
            // filterConfigByMode call counts.
            this.filter = predicate;
            return this;
        }

        @Override
        public FeatureBuilder<C> defaultEnabledWhen(Predicate<? super FeatureRegistry> defaultEnabled) {
            super.filter(defaultEnabled);
            return this;
        }

        @Override
        public FeatureBuilder<C> optional() {
            super.useDefaults();
            return this;
        }

        @Override
        public FeatureBuilder<C> enableFor(Environment env, Visibility audience) {
            super.selectEditionChannel(env, audience);
            return this;
        }

        @Override
        public FeatureBuilder<C> enableForEnvs(Environment... env) {
            super.selectEditions(env);
            return this;
        }

        @Override
        public FeatureBuilder<C> enableForAudiences(Visibility... audiences) {
            super.selectChannels(audiences);
            return this;
        }

        @Override
        public FeatureBuilder<C> disableFor(Environment env, Visibility audience) {
            super.filterEditionChannel(env, audience);
            return this;
        }

        @Override
        public FeatureBuilder<C> disableForEnv(Environment env) {
            // Calls the superclass explicitly: selectEdition is overridden below to call
            // disableForEnv, so an unqualified call would recurse.
            super.selectEdition(env);
            return this;
        }

        @Override
        public FeatureBuilder<C> disableForAudience(Visibility audience) {
            super.selectChannel(audience);
            return this;
        }

        @Override
        public FeatureBuilder<C> disabledWithFeature(Class<? extends Feature> feature) {
            super.disable(feature);
            return this;
        }

        @Override
        public FeatureBuilder<C> enabledWithFeature(Class<? extends Feature> feature) {
            super.enable(feature);
            return this;
        }

        public FeatureBuilder<C> disableWithoutFeature(Class<? extends Feature> feature) {
            super.only(feature);
            return this;
        }

        @Override
        public FeatureBuilder<C> bindToFeature(Class<? extends Feature> feature) {
            super.exclude(feature);
            return this;
        }

        @Override
        public FeatureBuilder<C> overridableWhen(Function<? super ApplicationMode, Boolean> function) {
            super.selectIf(function);
            return this;
        }

        @Override
        public FeatureBuilder<C> exposeToUi() {
            super.unrestricted();
            return this;
        }

        @Override
        public FeatureBuilder<C> dependsOn(Class<? extends Feature> feature) {
            super.requireFeature(feature);
            return this;
        }

        @Override
        protected boolean computeEnabled() {
            // The filter is applied after the plain result, so a false filter disables the feature
            // even with bindTo features or a stored ENABLED state; it is not consulted by
            // matchesEnableRule or the per-call override.
            return super.computeEnabled() && filter.apply(mode, config);
        }

        @SuppressWarnings("unchecked")
        private T buildFeature() {
            boolean enabled = resolveEnabled();
            // Same as the plain build, but the handler also serves conf() from this builder's
            // config.
            return newProxy(new ConfigurableFeature.ConfigProxyHandler<>(featureType, config, matchesEnableRule(), requestOverridable, exposeToUi, enabledSupplier(enabled)));
        }

        @Override
        public FeatureSpec requireFeature(Class feature) {
            return dependsOn(feature);
        }

        @Override
        public FeatureSpec unrestricted() {
            return exposeToUi();
        }

        @Override
        public FeatureSpec selectIf(Function function) {
            return overridableWhen(function);
        }

        @Override
        public FeatureSpec exclude(Class feature) {
            return bindToFeature(feature);
        }

        @Override
        public FeatureSpec only(Class feature) {
            return disableWithoutFeature(feature);
        }

        @Override
        public FeatureSpec enable(Class feature) {
            return enabledWithFeature(feature);
        }

        @Override
        public FeatureSpec disable(Class feature) {
            return disabledWithFeature(feature);
        }

        @Override
        public FeatureSpec selectChannel(Visibility audience) {
            return disableForAudience(audience);
        }

        @Override
        public FeatureSpec selectEdition(Environment env) {
            return disableForEnv(env);
        }

        @Override
        public FeatureSpec filterEditionChannel(Environment env, Visibility audience) {
            return disableFor(env, audience);
        }

        @Override
        public FeatureSpec selectChannels(Visibility[] audiences) {
            return enableForAudiences(audiences);
        }

        @Override
        public FeatureSpec selectEditions(Environment[] env) {
            return enableForEnvs(env);
        }

        @Override
        public FeatureSpec selectEditionChannel(Environment env, Visibility audience) {
            return enableFor(env, audience);
        }

        @Override
        public FeatureSpec useDefaults() {
            return optional();
        }

        @Override
        public FeatureSpec filter(Predicate defaultEnabled) {
            return defaultEnabledWhen(defaultEnabled);
        }
    }

}
