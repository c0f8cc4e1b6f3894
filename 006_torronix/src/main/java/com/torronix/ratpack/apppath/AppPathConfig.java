/*
 * Config value for the application's base path, bound from "/appPath". getBase yields "/" when the
 * config sets no base, because the generated immutable falls back to this default.
 */
package com.torronix.ratpack.apppath;

import com.torronix.enterprise.config.ConfigBuilder;
import com.torronix.enterprise.config.ConfigStyle;
import com.torronix.enterprise.config.ConfigValue;
import com.torronix.obfuscation.Keep;

@Keep
@ConfigStyle
public interface AppPathConfig extends ConfigValue<AppPathConfig, ImmutableAppPathConfig, ImmutableAppPathConfig.ImmutableAppPathConfigBuilder> {

    interface Builder extends ConfigBuilder<AppPathConfig, ImmutableAppPathConfig.ImmutableAppPathConfigBuilder> {
    }

    default String getBase() {
        return "/";
    }

}
