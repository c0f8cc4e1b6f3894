package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.model.event.IdEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes an IdEvent as a bare long with no flags byte, so the id is always on the stream, zero
 * included.
 */
public class IdEventSerializer2 extends BaseEventSerializer {

    public IdEvent readIdEvent(ScanInput kin) {
        return readIdEventWithStrings(kin, new ArrayList<String>());
    }

    public void writeIdEvent(IdEvent value, ScanOutput kout) {
        writeIdEventWithStrings(value, kout, new HashMap<String, Integer>());
    }

    public static void writeIdEventWithStrings(IdEvent event, ScanOutput out, Map<String, Integer> visitedStrings) {

        SerializationHelper.writeLong(event.id, out);

    }

    public static IdEvent readIdEventWithStrings(ScanInput in, List<String> visitedStrings) {

        // Nothing comes before the id. Reading a flags byte here would misalign everything after
        // it.
        long id = ValueReader.readLong(in);

        return new IdEvent(id);

    }

    @Override
    public void write(Object value, ScanOutput kout) {
        writeIdEvent((IdEvent) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readIdEvent(kin);
    }

}
