/*
 * Serializes a Repository_1_0 with four optional fields: a long id, type and name strings, and a
 * map of String keys to arbitrary values. A header byte flags them at positions 0 to 3 from
 * isNonZero and isNonEmpty, and each field follows only when its bit is clear. Map values are
 * handed to ObjectCodec2 with the same string state as the strings, so every string in the event
 * shares one per-event map on write and list on read. Missing fields decode as 0, "" and an
 * immutable empty map.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderBits.isBitClear;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderBits.packBits;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueReaders.readByte;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueReaders.readLong;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueReaders.readMap;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueReaders.readString;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriters.isNonEmpty;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriters.isNonZero;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriters.toSortedSet;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriters.writeByte;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriters.writeInt;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriters.writeLong;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriters.writeString;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.Repository_1_0;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskEventSerializer2 extends BaseEventSerializer {

    public Repository_1_0 readEvent(ScanInput in) {
        return readEventBody(in, new ArrayList<String>());
    }

    public void writeEvent(Repository_1_0 value, ScanOutput out) {
        writeEventBody(value, out, new HashMap<String, Integer>());
    }

    public static void writeEventBody(Repository_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // header
        short header = packBits(isNonZero(event.id), isNonEmpty(event.type), isNonEmpty(event.name), isNonEmpty(event.properties));
        // All four bit checks use the byte writeByte returns, which is the byte readEventBody
        // tests after readByte.
        header = writeByte(header, out);

        // id: long (optional)
        if (isBitClear(header, 0)) writeLong(event.id, out);

        // type: String (optional)
        if (isBitClear(header, 1)) writeString(event.type, out, visitedStrings);

        // name: String (optional)
        if (isBitClear(header, 2)) writeString(event.name, out, visitedStrings);

        // properties: Map<String, Object> (optional)
        if (isBitClear(header, 3)) writeProperties(event.properties, out, visitedStrings);
    }

    /**
     * Writes the entry count, then each key followed directly by its value; readMap on the reading
     * side alternates key and value suppliers in that same order.
     */
    private static void writeProperties(Map<? extends String, ? extends Object> values, ScanOutput out, Map<String, Integer> visitedStrings) {
        writeInt(values.size(), out);
        // Keys are visited in the order toSortedSet returns rather than the map's own iteration
        // order, and each value is looked up by its key, so every value stays paired with the key
        // written just before it.
        for (String k : toSortedSet(values.keySet())) {
            writeString(k, out, visitedStrings);
            // The value's encoding is left to ObjectCodec2, which receives the same string map so
            // strings inside values share state with the keys.
            ObjectCodec2.writeValue(values.get(k), out, visitedStrings);
        }
    }

    public static Repository_1_0 readEventBody(ScanInput in, List<String> visitedStrings) {
        // Fields are consumed in id, type, name, properties order, the order writeEventBody writes
        // them. For example, a header with only bit 3 clear yields id 0, empty type and name, and
        // a decoded properties map.
        short header = readByte(in);
        // id: long (optional)
        long id = isBitClear(header, 0) ? readLong(in) : 0;
        // type: String (optional)
        String type = isBitClear(header, 1) ? readString(in, visitedStrings) : "";
        // name: String (optional)
        String name = isBitClear(header, 2) ? readString(in, visitedStrings) : "";
        // properties: Map<String, Object> (optional)
        Map<String, Object> properties = isBitClear(header, 3)
                ? readMap(() -> readString(in, visitedStrings), () -> ObjectCodec2.readValue(in, visitedStrings), in)
                : Collections.<String, Object>emptyMap();
        return new Repository_1_0(id, type, name, properties);
    }

    @Override
    public void write(Object value, ScanOutput out) {
        // Objects of any other class cause ClassCastException before any output.
        writeEvent((Repository_1_0) value, out);
    }

    @Override
    public Object read(ScanInput in) {
        return readEvent(in);
    }
}
