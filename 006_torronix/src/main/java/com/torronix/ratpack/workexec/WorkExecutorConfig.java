/*
 * Per-executor settings kept as an immutable value: a cache duration that falls back to zero when
 * unset, and an optional timeout with no default.
 */
package com.torronix.ratpack.workexec;

import com.torronix.enterprise.value.ImmutableValue;
import com.torronix.enterprise.value.ImmutableValueBuilder;
import com.torronix.enterprise.value.ValueStyle;
import com.torronix.obfuscation.Keep;

import java.time.Duration;
import java.util.Optional;

@Keep
@ValueStyle
public interface WorkExecutorConfig extends ImmutableValue<WorkExecutorConfig, ImmutableWorkExecutorConfig, ImmutableWorkExecutorConfig.Builder> {

    default Duration cacheFor() {
        return Duration.ZERO;
    }

    /**
     * Empty when not given; the generated builder's from() copies it only when present, so an
     * absent timeout never clears one already set.
     */
    Optional<Duration> timeout();

    interface Builder extends ImmutableValueBuilder<WorkExecutorConfig, ImmutableWorkExecutorConfig.Builder> {
    }
}
