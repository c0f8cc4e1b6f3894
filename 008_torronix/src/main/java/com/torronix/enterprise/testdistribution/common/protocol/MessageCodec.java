package com.torronix.enterprise.testdistribution.common.protocol;

import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Input;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Output;

/**
 * Writes and reads the messages of one web socket channel.
 */
public interface MessageCodec<T> {

    void encode(T message, Output output);

    T decode(Input input);
}
