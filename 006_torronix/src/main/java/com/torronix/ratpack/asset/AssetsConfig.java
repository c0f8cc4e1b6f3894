package com.torronix.ratpack.asset;

import com.torronix.enterprise.value.ConfigValueStyle;
import com.torronix.enterprise.value.ValueBuilder;
import com.torronix.enterprise.value.ValueType;
import com.torronix.obfuscation.KeepName;
import com.torronix.obfuscation.KeepProperties;
import com.torronix.ratpack.config.ConfigPath;

/**
 * Static asset configuration.
 */
@KeepName
@KeepProperties
@ConfigValueStyle
@ConfigPath("/assets")
public interface AssetsConfig extends ValueType<AssetsConfig, ImmutableAssetsConfig, ImmutableAssetsConfig.ImmutableAssetsConfigBuilder> {

    /**
     * Resource path from where assets are retrieved.
     */
    default String resourcePath() {
        return "gradle-assets";
    }

    /**
     * Path where assets are available.
     *
     * Relative to the application's path prefix.
     */
    default String appPath() {
        // The request prefix built from this always ends in "/".
        return "assets";
    }

    /**
     * Whether unknown asset paths resolve to a request path instead of being rejected.
     */
    default boolean allowUnknownAssets() {
        // When false, toRequestPath throws for any asset path the scan did not find. When true,
        // the path is appended to the request prefix with no check that the file exists.
        return false;
    }

    interface AssetsConfigBuilder extends ValueBuilder<AssetsConfig, ImmutableAssetsConfig.ImmutableAssetsConfigBuilder> {
    }

}
