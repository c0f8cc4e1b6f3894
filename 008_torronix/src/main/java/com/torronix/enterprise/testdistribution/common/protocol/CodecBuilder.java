package com.torronix.enterprise.testdistribution.common.protocol;

import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.Kryo;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Input;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Output;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.serializers.FieldSerializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The codec of one message family under one protocol version. Each value is written as the number
 * its codec was added with, then its body; a message's fields go through {@link #writeObject} and
 * {@link #readObject}, so they are numbered the same way. Codecs given to {@link #add} write their
 * type themselves; a type given to {@link #addTagged} (a class, or any value of it) is written
 * field by field. A value is written by the codec of its own class, else by the first codec
 * added whose type it is an instance of; null by the codec of {@code Void}.
 */
public final class CodecBuilder<T> implements MessageCodec<T> {

    private final Class<T> rootType;
    private final ProtocolVersion version;
    private final Map<Integer, Codec<?>> byNumber = new HashMap<>();
    private final Map<Codec<?>, Integer> numbers = new HashMap<>();
    private final List<Codec<?>> codecs = new ArrayList<>();
    private final Kryo kryo = new Kryo();
    private boolean built;

    private CodecBuilder(Class<T> rootType, ProtocolVersion version) {
        this.rootType = rootType;
        this.version = version;
        kryo.setRegistrationRequired(false);
    }

    public static <T> CodecBuilder<T> of(Class<T> rootType, ProtocolVersion version) {
        return new CodecBuilder<>(rootType, version);
    }

    public CodecBuilder<T> add(int number, Codec<?> codec) {
        if (built) {
            throw new IllegalStateException("Codec already built");
        }
        if (byNumber.putIfAbsent(number, codec) != null) {
            throw new IllegalArgumentException("Codec number " + number + " is used twice");
        }
        numbers.put(codec, number);
        codecs.add(codec);
        return this;
    }

    public CodecBuilder<T> addTagged(int number, Object tag) {
        @SuppressWarnings("unchecked")
        Class<Object> type = (Class<Object>) (tag instanceof Class ? (Class<?>) tag : tag.getClass());
        FieldSerializer<Object> serializer = new FieldSerializer<>(kryo, type);
        return add(number, Codec.of(type,
            (codecs, output, value) -> serializer.write(kryo, output, value),
            (codecs, input) -> serializer.read(kryo, input, type)));
    }

    public CodecBuilder<T> build() {
        built = true;
        return this;
    }

    public ProtocolVersion getVersion() {
        return version;
    }

    @Override
    public void encode(T message, Output output) {
        writeObject(output, rootType.cast(message));
    }

    @Override
    public T decode(Input input) {
        Object value = readObject(input);
        if (value != null && !rootType.isInstance(value)) {
            throw new IllegalArgumentException("Not a " + rootType.getName() + ": " + value);
        }
        return rootType.cast(value);
    }

    @SuppressWarnings("unchecked")
    public void writeObject(Output output, Object value) {
        Codec<Object> codec = (Codec<Object>) codecFor(value);
        output.writeVarInt(numbers.get(codec), true);
        codec.write(this, output, value);
    }

    public Object readObject(Input input) {
        int number = input.readVarInt(true);
        Codec<?> codec = byNumber.get(number);
        if (codec == null) {
            throw new IllegalArgumentException("Unknown codec number " + number + " for " + rootType.getSimpleName() + " " + version);
        }
        return codec.read(this, input);
    }

    private Codec<?> codecFor(Object value) {
        Class<?> type = value == null ? Void.class : value.getClass();
        for (Codec<?> codec : codecs) {
            if (codec.type() == type) {
                return codec;
            }
        }
        for (Codec<?> codec : codecs) {
            if (value != null && codec.type().isInstance(value)) {
                return codec;
            }
        }
        throw new IllegalArgumentException("No codec for " + type.getName() + " in " + rootType.getSimpleName() + " " + version);
    }
}
