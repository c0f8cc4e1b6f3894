/*
 * Encodes the scoped-keys event as a map from long ids to scoped keys: the entry count, then each
 * key followed by its scoped key. One string table serves every entry of the event.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventOutput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.eventmodel.sbt.task.SbtScopedKey_1_0;
import com.torronix.scan.eventmodel.sbt.task.SbtScopedKeysData_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SbtScopedKeysDataSerializer extends AbstractKryoSerializer<SbtScopedKeysData_1_0> {

    @Override
    public void serialize(SbtScopedKeysData_1_0 value, EventOutput kout) {
        writeEvent(value, kout, new HashMap<>());
    }

    public static void writeEvent(SbtScopedKeysData_1_0 event, EventOutput out, Map<String, Integer> visitedStrings) {
        // scopedKeys
        writeScopedKeys(event.scopedKeys, out, visitedStrings);
    }

    private static void writeScopedKeys(Map<? extends Long, ? extends SbtScopedKey_1_0> values, EventOutput out, Map<String, Integer> visitedStrings) {
        FieldWriter.write(values.size(), out);
        // Keys go out in sorted order, so the bytes written do not depend on the map's own
        // iteration order.
        for (Long key : FieldWriter.sorted(values.keySet())) {
            FieldWriter.write(key.longValue(), out);
            SbtScopedKeySerializer.writeScopedKey(values.get(key), out, visitedStrings);
        }
    }

    @Override
    public SbtScopedKeysData_1_0 read(ScanInput in) {
        List<String> visitedStrings = new ArrayList<>();
        // Keys are read with readLongValue, the counterpart of the plain long write above, and
        // each value with readScopedKey sharing one list.
        return new SbtScopedKeysData_1_0(FieldReader.readMap(() -> FieldReader.readLongValue(in), () -> SbtScopedKeySerializer.readScopedKey(in, visitedStrings), in));
    }
}
