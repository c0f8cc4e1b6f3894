/*
 * Encodes an OutputDownloadFinished event as its id, one long written unconditionally, so a zero
 * id still takes space and readEvent always reads one long back. The instance read and write give
 * each call a new string table and forward to the static forms, which take the table as a
 * parameter like the other serializers.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.bzl.actions.OutputDownloadFinished;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskIdEventSerializer
extends BaseEventSerializer {
    public OutputDownloadFinished read(ScanInput input) {
        return TaskIdEventSerializer.readEvent(input, new ArrayList());
    }

    public void write(OutputDownloadFinished object, ScanOutput output) {
        TaskIdEventSerializer.writeEvent(object, output, new HashMap());
    }

    public static void writeEvent(OutputDownloadFinished event, ScanOutput output, Map<String, Integer> stringTokens) {
        SerializationHelper.writeLong(event.id, output);
    }

    public static OutputDownloadFinished readEvent(ScanInput input, List<String> stringTokens) {
        long id = ValueReader.readLong(input);
        return new OutputDownloadFinished(id);
    }

    @Override
    public Object readObject(ScanInput scanInput) {
        return this.read(scanInput);
    }

    @Override
    public void write(Object t, ScanOutput scanOutput) {
        this.write((OutputDownloadFinished)t, scanOutput);
    }
}
