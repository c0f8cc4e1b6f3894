/*
 * Encodes a CriticalPath as its list of action ids: an int count followed by one long per id.
 * There is no flag byte, so an empty list is still written as a count of zero, and readEvent
 * always reads a list back. The typed read and write create a fresh string table per call and
 * forward to the static forms.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.bzl.actions.CriticalPath;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IdListEventSerializer
extends BaseEventSerializer {
    public CriticalPath read(ScanInput input) {
        return IdListEventSerializer.readEvent(input, new ArrayList());
    }

    public void write(CriticalPath object, ScanOutput output) {
        IdListEventSerializer.writeEvent(object, output, new HashMap());
    }

    public static void writeEvent(CriticalPath event, ScanOutput output, Map<String, Integer> stringTokens) {
        IdListEventSerializer.writeIds(event.actions, output);
    }

    /**
     * For example, actions [3, 5, 8] produce int 3 and then longs 3, 5 and 8. On the read side,
     * readList reads them with readLong per element.
     */
    private static void writeIds(List<? extends Long> value, ScanOutput output) {
        SerializationHelper.writeInt(value.size(), output);
        for (Long v : value) {
            SerializationHelper.writeLong(v.longValue(), output);
        }
    }

    public static CriticalPath readEvent(ScanInput input, List<String> stringTokens) {
        List<Long> actions = ValueReader.readList(() -> ValueReader.readLong(input), input);
        return new CriticalPath(actions);
    }

    @Override
    public Object readObject(ScanInput scanInput) {
        return this.read(scanInput);
    }

    @Override
    public void write(Object t, ScanOutput scanOutput) {
        this.write((CriticalPath)t, scanOutput);
    }
}
