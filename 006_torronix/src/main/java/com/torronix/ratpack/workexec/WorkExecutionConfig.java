package com.torronix.ratpack.workexec;

import com.torronix.enterprise.value.ImmutableValue;
import com.torronix.enterprise.value.ImmutableValueBuilder;
import com.torronix.enterprise.value.ValueStyle;
import com.torronix.obfuscation.Keep;
import com.torronix.ratpack.concurrency.CancellationToken;

@Keep
@ValueStyle
public interface WorkExecutionConfig extends ImmutableValue<WorkExecutionConfig, ImmutableWorkExecutionConfig, ImmutableWorkExecutionConfig.Builder> {

    /**
     * When unset, the generated builder and default instance both fall back to
     * CancellationToken.never(); null is rejected.
     */
    default CancellationToken cancellationToken() {
        return CancellationToken.never();
    }

    interface Builder extends ImmutableValueBuilder<WorkExecutionConfig, ImmutableWorkExecutionConfig.Builder> {
    }
}
