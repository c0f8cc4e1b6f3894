package com.torronix.enterprise.value;

import com.torronix.enterprise.message.Message;

/**
 * An immutable value object sent over RPC.
 *
 * @param <V> the value type
 * @param <I> its immutable implementation
 * @param <B> the builder of the implementation
 */
public interface RpcValue<V, I extends V, B> extends ValueObject<V, I, B>, Message {
}
