package com.torronix.enterprise.value;

import com.torronix.enterprise.message.Message;

/**
 * Builder of a {@link RpcValue}.
 */
public interface RpcValueBuilder<V, B> {

    /**
     * Builds the value, as the raw message type.
     */
    Message buildMessage();
}
