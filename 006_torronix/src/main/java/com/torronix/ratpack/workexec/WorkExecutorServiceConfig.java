/*
 * Service-wide timing settings, bound by WorkExecutionModule from the "/workExec" config path;
 * each value left unset falls back to the default declared here.
 */
package com.torronix.ratpack.workexec;

import com.torronix.enterprise.value.ImmutableValue;
import com.torronix.enterprise.value.ImmutableValueBuilder;
import com.torronix.enterprise.value.ValueStyle;
import com.torronix.obfuscation.Keep;

import java.time.Duration;

@Keep
@ValueStyle
public interface WorkExecutorServiceConfig extends ImmutableValue<WorkExecutorServiceConfig, ImmutableWorkExecutorServiceConfig, ImmutableWorkExecutorServiceConfig.Builder> {

    /**
     * Default is 100 milliseconds; the generated class computes it once through its lazy
     * initializer during construction and stores it.
     */
    default Duration checkInterval() {
        return Duration.ofMillis(100);
    }

    /**
     * Default is one second, filled in the same way when the builder or JSON input leaves it
     * unset.
     */
    default Duration retryGracePeriod() {
        return Duration.ofSeconds(1);
    }

    interface Builder extends ImmutableValueBuilder<WorkExecutorServiceConfig, ImmutableWorkExecutorServiceConfig.Builder> {
    }
}
