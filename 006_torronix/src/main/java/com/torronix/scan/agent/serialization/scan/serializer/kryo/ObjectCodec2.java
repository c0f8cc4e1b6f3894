/*
 * Encodes a loosely typed value tree of maps, lists, strings, longs, ints, booleans and file
 * references by writing a type index before each value and then the value itself, recursing into
 * map entries and list elements. typeIndexOf picks the index from SUPPORTED_TYPES, writeValue
 * switches on it, and readValue switches on the index it reads. All nested strings share one
 * visitedStrings table.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.fileref.FileRef_1_0;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ObjectCodec2 {
    static void writeValue(Object event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // Example: a List holding 5L and "a" writes index 1, size 2, then index 3 with the long
        // and index 2 with the string.
        int instanceIndex = typeIndexOf(event);
        out.writeTypeIndex(instanceIndex);
        switch (instanceIndex) {
            case 0:
                Map<? extends Comparable<?>, ?> map = (Map<? extends Comparable<?>, ?>) event;
                SerializationHelper.writeInt(map.size(), out);
                // Keys are sorted so that equal maps produce the same bytes whatever their
                // iteration order.
                for (Comparable<?> key : SerializationHelper.toSortedSet(map.keySet())) {
                    writeValue(key, out, visitedStrings);
                    writeValue(map.get(key), out, visitedStrings);
                }
                break;
            case 1:
                List<?> list = (List<?>) event;
                SerializationHelper.writeInt(list.size(), out);
                for (Object v : list) {
                    writeValue(v, out, visitedStrings);
                }
                break;
            case 2:
                // Any CharSequence is written through toString, so a StringBuilder comes back as a
                // String.
                SerializationHelper.writeString(event.toString(), out, visitedStrings);
                break;
            case 3:
                SerializationHelper.writeLongValue(((Long) event).longValue(), out);
                break;
            case 4:
                SerializationHelper.writeInt((Integer) event, out);
                break;
            case 5:
                SerializationHelper.writeBoolean((Boolean) event, out);
                break;
            case 6:
                TypedValueCodec.write((FileRef_1_0) event, out, visitedStrings);
                break;
            default:
                throw new IllegalStateException("Unexpected event: " + instanceIndex);
        }
    }

    // The position in this list is the type index written before each value.
    public static final List<Class<?>> SUPPORTED_TYPES =
        Arrays.asList(Map.class, List.class, CharSequence.class, Long.class, Integer.class, Boolean.class, FileRef_1_0.class);

    /**
     * The first assignable entry wins, so an object that is both a Map and a List gets index 0. An
     * unlisted type such as Short or Double throws IllegalStateException, and null throws
     * NullPointerException at getClass.
     */
    private static int typeIndexOf(Object event) {
        for (int i = 0; i < SUPPORTED_TYPES.size(); i++) {
            if (SUPPORTED_TYPES.get(i).isAssignableFrom(event.getClass())) {
                return i;
            }
        }
        throw new IllegalStateException("Cannot serialize " + event);
    }

    static Object readValue(ScanInput in, List<String> visitedStrings) {
        int instanceIndex = in.readTypeIndex();
        switch (instanceIndex) {
            case 0:
                return ValueReader.readMap(() -> readValue(in, visitedStrings), () -> readValue(in, visitedStrings), in);
            case 1:
                Object[] results = new Object[ValueReader.readInt(in)];
                for (int i = 0; i < results.length; ++i) {
                    results[i] = readValue(in, visitedStrings);
                }
                // Arrays.asList returns a fixed-size list, so a decoded list cannot grow or
                // shrink.
                return Arrays.asList(results);
            case 2:
                return ValueReader.readString(in, visitedStrings);
            case 3:
                return ValueReader.readLongValue(in);
            case 4:
                return ValueReader.readInt(in);
            case 5:
                return ValueReader.readBoolean(in);
            case 6:
                return TypedValueCodec.read(in, visitedStrings);
            default:
                throw new IllegalStateException("Unexpected event: " + instanceIndex);
        }
    }
}
