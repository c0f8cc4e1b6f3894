package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.model.event.IdEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * record IdEvent(
 *  long id) {
 * }
 */
public class IdEventSerializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput kout) {
        writeIdEvent((IdEvent) value, kout);
    }

    public void writeIdEvent(IdEvent value, ScanOutput kout) {
        // The string table is not used, because the event holds no strings.
        writeIdEvent(value, kout, new HashMap<>());
    }

    public static void writeIdEvent(IdEvent event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // There is no header byte: the id is always written as one long, even when it is 0.
        WriteSupport.writeLong(event.id, out);
    }

    public IdEvent readIdEvent(ScanInput kin) {
        return readIdEvent(kin, new ArrayList<>());
    }

    @Override
    public Object read(ScanInput kin) {
        return readIdEvent(kin);
    }

    public static IdEvent readIdEvent(ScanInput in, List<String> visitedStrings) {
        // Always reads exactly one long, mirroring the writer.
        long id = ReadSupport.readLong(in);
        return new IdEvent(
                id
        );

    }
}
