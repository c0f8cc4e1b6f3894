/*
 * Declares the configurable support-bundle feature and its config value, which holds an optional
 * key and uri. The Immutables style settings name the immutable holder SupportBundleFeatureImpl
 * with nested ConfigImpl, which Config and its builder base use as their concrete types.
 */
package com.torronix.ratpack.support;

import com.torronix.enterprise.config.ConfigValue;
import com.torronix.enterprise.config.ConfigValueBuilder;
import com.torronix.enterprise.config.ConfigValueType;
import com.torronix.nullability.Nullable;
import com.torronix.obfuscation.KeepName;
import com.torronix.obfuscation.KeepNameAndProperties;
import com.torronix.ratpack.feature.ConfigurableFeature;

import org.immutables.value.Value;

@KeepName
@Value.Enclosing
@Value.Style(
    typeImmutableNested = "*Impl",
    typeImmutableEnclosing = "*Impl"
)
public interface SupportBundleFeature extends ConfigurableFeature<SupportBundleFeature.Config> {
    @KeepNameAndProperties
    @ConfigValueType
    interface Config extends ConfigValue<Config, SupportBundleFeatureImpl.ConfigImpl, SupportBundleFeatureImpl.ConfigImpl.ConfigBuilder> {
        /**
         * Either attribute may be absent; the builder leaves an unset attribute null.
         */
        @Nullable
        String getKey();

        @Nullable
        String getUri();

        interface ConfigBuilderBase extends ConfigValueBuilder<Config, SupportBundleFeatureImpl.ConfigImpl.ConfigBuilder> {}
    }
}
