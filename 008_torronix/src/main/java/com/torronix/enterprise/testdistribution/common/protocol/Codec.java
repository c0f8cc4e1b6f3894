package com.torronix.enterprise.testdistribution.common.protocol;

import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Input;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Output;

/**
 * Writes and reads the values of one type, after the number the {@link CodecBuilder} gave it.
 * Values held inside a value are written through the builder, so they carry their own numbers.
 */
public interface Codec<V> {

    Class<V> type();

    void write(CodecBuilder<?> codecs, Output output, V value);

    V read(CodecBuilder<?> codecs, Input input);

    static <V> Codec<V> of(Class<V> type, Writer<V> writer, Reader<V> reader) {
        return new Codec<V>() {
            @Override
            public Class<V> type() {
                return type;
            }

            @Override
            public void write(CodecBuilder<?> codecs, Output output, V value) {
                writer.write(codecs, output, value);
            }

            @Override
            public V read(CodecBuilder<?> codecs, Input input) {
                return reader.read(codecs, input);
            }
        };
    }

    interface Writer<V> {
        void write(CodecBuilder<?> codecs, Output output, V value);
    }

    interface Reader<V> {
        V read(CodecBuilder<?> codecs, Input input);
    }
}
