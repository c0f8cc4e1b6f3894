package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.enterprise.util.number.IntUtils;
import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.text.StringEscaper;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Primitive decoders shared by the serializers: the read side of SerializationHelper, each
 * reading the form its writer there writes.
 */
public class ValueReader {

    ValueReader() {
    }

    static byte readByte(ScanInput in) {
        return in.readByte();
    }

    static byte readHeader(ScanInput in) {
        return in.readByte();
    }

    static byte unpackNextByte(ScanInput in) {
        return in.readByte();
    }

    static short readShort(ScanInput in) {
        return in.readShort();
    }

    static boolean readBoolean(ScanInput in) {
        return in.readBoolean();
    }

    static long readLong(ScanInput in) {
        return in.readLong();
    }

    static long readLongValue(ScanInput in) {
        return in.readVarLong(true);
    }

    static long readVarLong(ScanInput in) {
        return in.readVarLong(true);
    }

    static int readInt(ScanInput in) {
        return in.readVarInt(true);
    }

    static int readIntValue(ScanInput in) {
        return in.readVarInt(false);
    }

    static byte[] readBytes(ScanInput in) {
        return in.readBytes(readInt(in));
    }

    static <E extends Enum<E>> E readEnum(E[] values, ScanInput in) {
        return values[IntUtils.decode(in.readShort())];
    }

    /**
     * A negative length is a back-reference: -1 - index into the strings read so far.
     */
    static String readString(ScanInput in, List<String> visitedStrings) {
        int length = readIntValue(in);
        if (length < 0) {
            return visitedStrings.get(-1 - length);
        }
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) readInt(in);
        }
        String value = StringEscaper.unescape(new String(chars));
        visitedStrings.add(value);
        return value;
    }

    /**
     * Count, then each element: the form of the serializers' own count-then-items writers.
     */
    static <V> List<V> readList(Supplier<V> valueReader, ScanInput in) {
        int size = readInt(in);
        List<V> values = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            values.add(valueReader.get());
        }
        return values;
    }

    /**
     * Count, then each key and value: the form of the serializers' own map writers.
     */
    static <K, V> Map<K, V> readMap(Supplier<K> keyReader, Supplier<V> valueReader, ScanInput in) {
        int size = readInt(in);
        Map<K, V> values = new LinkedHashMap<>();
        for (int i = 0; i < size; i++) {
            K key = keyReader.get();
            values.put(key, valueReader.get());
        }
        return values;
    }

    /**
     * The form of SerializationHelper.writeList: null bitmap, count, then the non-null elements.
     */
    static <V> List<V> readNullableList(Supplier<V> valueReader, ScanInput in) {
        BitSet nulls = readBitSet(in);
        int size = readInt(in);
        List<V> values = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            values.add(nulls.get(i) ? null : valueReader.get());
        }
        return values;
    }

    /**
     * The form of SerializationHelper.writeMap: null bitmap of the values, count, then each key
     * and non-null value.
     */
    static <K, V> Map<K, V> readNullableMap(Supplier<K> keyReader, Supplier<V> valueReader, ScanInput in) {
        BitSet nulls = readBitSet(in);
        int size = readInt(in);
        Map<K, V> values = new LinkedHashMap<>();
        for (int i = 0; i < size; i++) {
            K key = keyReader.get();
            values.put(key, nulls.get(i) ? null : valueReader.get());
        }
        return values;
    }

    private static BitSet readBitSet(ScanInput in) {
        long[] words = new long[readInt(in)];
        for (int i = 0; i < words.length; i++) {
            words[i] = in.readVarLong(false);
        }
        return BitSet.valueOf(words);
    }
}
