package com.torronix.ratpack.feature;

import com.torronix.ratpack.appmeta.mode.ApplicationMode;
import com.torronix.ratpack.appmeta.mode.Environment;
import com.torronix.ratpack.appmeta.mode.Visibility;

import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Builder for {@link ConfigurableFeature}.
 * <p>
 * Users could obtain instances of this by using {@link FeatureCreator#ofConf}. Besides building configurable
 * features, instances can be "decorated" with extra rules, see {@link ConfigurableFeature#decorate}.
 *
 * @param <C> the type of feature configuration
 * @see ConfigurableFeature
 */
public interface FeatureBuilder<C> extends FeatureSpec {

    /**
     * Only makes the feature enabled when  <code>predicate.test(config)</code> is {@literal true}.
     */
    FeatureBuilder<C> filterConfig(Predicate<? super C> predicate);

    /**
     * Only makes the feature enabled when  <code>predicate.apply(mode, config)</code> is {@literal true}.
     */
    FeatureBuilder<C> filterConfigByMode(BiFunction<? super ApplicationMode, ? super C, Boolean> predicate);

    /**
     * Sets the default enabledness for the feature.
     */
    default FeatureBuilder<C> enableAll() {
        // Default rules are ORed, so after this no later rule can make the default false.
        return defaultEnabledWhen(__ -> true);
    }

    /**
     * Sets the default enabledness for the feature.
     */
    default FeatureBuilder<C> disableAll() {
        // With no other rule the default becomes false, since an unset rule counts as enabled;
        // rules are ORed, so a rule set before or after still enables.
        return defaultEnabledWhen(__ -> false);
    }

    /**
     * Sets the default enabledness for the feature when
     * <code>defaultEnabled.test(registry)</code> is {@literal true}.
     */
    FeatureBuilder<C> defaultEnabledWhen(Predicate<? super FeatureRegistry> defaultEnabled);

    /**
     * Marks the feature as optional, so that it may be disabled for the current mode instead of being required.
     */
    FeatureBuilder<C> optional();

    /**
     * Makes the feature be enabled when the current mode match the given environment and audience.
     * Default is false
     */
    FeatureBuilder<C> enableFor(Environment env, Visibility audience);

    /**
     * Makes the feature be enabled when the current mode match either of the given environments.
     * Default is false
     */
    FeatureBuilder<C> enableForEnvs(Environment... env);

    /**
     * Makes the feature be enabled when the current mode match either of the given audiences.
     * Default is false
     */
    FeatureBuilder<C> enableForAudiences(Visibility... audiences);

    /**
     * Makes the feature be enabled when the current mode will match any of the environments.
     * Default is false
     */
    default FeatureBuilder<C> enableForAllEnvs() {
        // Adds one enable rule per Environment constant, so every environment matches.
        return enableForEnvs(Environment.values());
    }

    /**
     * Makes the feature be disabled when the current mode matches the given environment and audience.
     */
    FeatureBuilder<C> disableFor(Environment env, Visibility audience);

    /**
     * Makes the feature be disabled when the current mode matches the given environment.
     */
    FeatureBuilder<C> disableForEnv(Environment env);

    /**
     * Makes the feature be disabled when the current mode matches the given audience.
     */
    FeatureBuilder<C> disableForAudience(Visibility audience);

    /**
     * Makes the feature be disabled when the feature of the given class is enabled.
     */
    FeatureBuilder<C> disabledWithFeature(Class<? extends Feature> feature);

    /**
     * Makes the feature be enabled by default when the feature of the given class is enabled.
     */
    FeatureBuilder<C> enabledWithFeature(Class<? extends Feature> feature);

    /**
     * Makes the feature be disabled when the feature of the given class is disabled.
     */
    @Override
    FeatureSpec only(Class<? extends Feature> feature);

    /**
     * Makes the feature be resolved following the resolution of the feature of the given class. That is, if the
     * other feature is enabled, then this feature is enabled, and if the other feature is disabled, then this feature
     * is disabled.
     */
    FeatureBuilder<C> bindToFeature(Class<? extends Feature> feature);

    /**
     * Sets the overridability of the feature state, as given by applying the function to the current mode. When the
     * feature is overridable, its state can be overridden within an execution. This means that calls to
     * {@link ConfigurableFeature#ifEnabled} and {@link ConfigurableFeature#map} may produce different results across
     * different invocations.
     */
    FeatureBuilder<C> overridableWhen(Function<? super ApplicationMode, Boolean> function);

    /**
     * Requires the feature of the given class to be enabled whenever this feature is enabled.
     */
    FeatureBuilder<C> dependsOn(Class<? extends Feature> feature);

    /**
     * Marks the feature as exposed to the UI.
     */
    FeatureBuilder<C> exposeToUi();

    /**
     * ConfigFeatureBuilder inherits PlainFeatureBuilder's implementations of these FeatureSpec
     * methods, and a class method takes precedence over an interface default, so it repeats this
     * same mapping itself.
     */
    @Override
    default FeatureSpec requireFeature(Class feature) {
        return dependsOn(feature);
    }

    @Override
    default FeatureSpec unrestricted() {
        return exposeToUi();
    }

    @Override
    default FeatureSpec selectIf(Function function) {
        return overridableWhen(function);
    }

    @Override
    default FeatureSpec exclude(Class feature) {
        // Binds this feature's state to the other feature's state.
        return bindToFeature(feature);
    }

    @Override
    default FeatureSpec enable(Class feature) {
        return enabledWithFeature(feature);
    }

    @Override
    default FeatureSpec disable(Class feature) {
        return disabledWithFeature(feature);
    }

    /**
     * disableForAudience is turned into a disable rule for that audience by FeatureFactory's
     * builder.
     */
    @Override
    default FeatureSpec selectChannel(Visibility audience) {
        return disableForAudience(audience);
    }

    /**
     * disableForEnv likewise adds a disable rule for that environment in FeatureFactory's builder.
     */
    @Override
    default FeatureSpec selectEdition(Environment env) {
        return disableForEnv(env);
    }

    @Override
    default FeatureSpec filterEditionChannel(Environment env, Visibility audience) {
        return disableFor(env, audience);
    }

    @Override
    default FeatureSpec selectAllEditions() {
        return enableForAllEnvs();
    }

    @Override
    default FeatureSpec selectChannels(Visibility[] audiences) {
        return enableForAudiences(audiences);
    }

    @Override
    default FeatureSpec selectEditions(Environment[] env) {
        return enableForEnvs(env);
    }

    @Override
    default FeatureSpec selectEditionChannel(Environment env, Visibility audience) {
        return enableFor(env, audience);
    }

    /**
     * Marks the feature optional; no rules are reset.
     */
    @Override
    default FeatureSpec useDefaults() {
        return optional();
    }

    /**
     * Same as disableAll.
     */
    @Override
    default FeatureSpec none() {
        return disableAll();
    }

    /**
     * Same as enableAll.
     */
    @Override
    default FeatureSpec all() {
        return enableAll();
    }

    @Override
    default FeatureSpec filter(Predicate defaultEnabled) {
        return defaultEnabledWhen(defaultEnabled);
    }

    /*
     * The names below are the ones the modules' specs (EmailModule, MandrillEmailModule, ReadinessModule,
     * SyntheticErrorModule, LocalHostFeatureModule, MetricsModule, IntercomModule, SegmentModule,
     * ContentSecurityPolicyModule) call; each maps to a builder method above.
     */

    default FeatureBuilder<C> enabledFor(Visibility audience) {
        return enableForAudiences(audience);
    }

    default FeatureBuilder<C> visibility(Visibility audience) {
        return enableForAudiences(audience);
    }

    /**
     * Enabled for every audience.
     */
    default FeatureBuilder<C> defaultVisibility() {
        return enableForAudiences(Visibility.values());
    }

    default FeatureBuilder<C> matches(Environment env, Visibility audience) {
        return enableFor(env, audience);
    }

    /**
     * Enabled for the given environment and audience only: every other mode gets a disable rule, so
     * the feature is off there rather than required.
     */
    default FeatureBuilder<C> restrictTo(Environment env, Visibility audience) {
        for (Environment otherEnv : Environment.values()) {
            for (Visibility otherAudience : Visibility.values()) {
                if (otherEnv != env || otherAudience != audience) {
                    disableFor(otherEnv, otherAudience);
                }
            }
        }
        return enableFor(env, audience);
    }

    default FeatureBuilder<C> environments(Environment... envs) {
        return enableForEnvs(envs);
    }

    default FeatureBuilder<C> environment(Environment env) {
        return enableForEnvs(env);
    }

    default FeatureBuilder<C> enabledIf(Predicate<? super C> predicate) {
        return filterConfig(predicate);
    }

    default FeatureBuilder<C> enabledWhen(Predicate<? super C> predicate) {
        return filterConfig(predicate);
    }

    default FeatureBuilder<C> configCondition(Predicate<? super C> predicate) {
        return filterConfig(predicate);
    }

    default FeatureBuilder<C> when(Predicate<? super C> predicate) {
        return filterConfig(predicate);
    }

    default FeatureBuilder<C> contextCondition(Predicate<? super FeatureRegistry> predicate) {
        return defaultEnabledWhen(predicate);
    }

    /**
     * Enabled only when its config says so, so it may stay off in any mode.
     */
    default FeatureBuilder<C> configurable() {
        return optional();
    }

    /**
     * Exposed to the UI, as its one caller, ContentSecurityPolicyFeature, says it exposes its config;
     * whether a request may override it is set apart, by {@link #availableIn}.
     */
    default FeatureBuilder<C> togglable() {
        return exposeToUi();
    }

    default FeatureBuilder<C> availableIn(Function<? super ApplicationMode, Boolean> function) {
        return overridableWhen(function);
    }

    /**
     * Same as configurable.
     */
    default FeatureBuilder<C> configuration() {
        return optional();
    }

    /**
     * Ends a group of rules in a spec; the rules are applied as they are given, so nothing is left
     * to do.
     */
    default FeatureBuilder<C> build() {
        return this;
    }

    /**
     * Same as build.
     */
    default FeatureBuilder<C> done() {
        return this;
    }
}
