/*
 * Serializes a MvnDependencyResolutionFinished as its id followed inline by the ResolutionResult
 * encoding from ResultDataSerializer. The result's own header byte comes straight after the id.
 * The Object overrides cast and delegate to the typed pair.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.MvnDependencyResolutionFinished;
import com.torronix.scan.maven.resolution.ResolutionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes MvnDependencyResolutionFinished with no header byte. id is always written, even when zero, and the resolution
 * result follows it.
 */
public class ResultSerializer extends BaseEventSerializer {

    public MvnDependencyResolutionFinished readTyped(ScanInput kin) {
        return readFields(kin, new ArrayList<String>());
    }

    public void write(MvnDependencyResolutionFinished value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<String, Integer>());
    }

    /**
     * Order matters: readFields reads the long first and then hands the rest of the stream to
     * ResultDataSerializer.read. Swapping these two steps on either side would break decoding.
     */
    public static void writeFields(MvnDependencyResolutionFinished event, ScanOutput out, Map<String, Integer> visitedStrings) {
        WriteUtil.writeLong(event.id, out);
        ResultDataSerializer.write(event.result, out);
    }

    public static MvnDependencyResolutionFinished readFields(final ScanInput in, final List<String> visitedStrings) {
        long id = ReadUtil.readLong(in);
        ResolutionResult result = ResultDataSerializer.read(in);
        return new MvnDependencyResolutionFinished(id, result);
    }

    @Override
    public void write(Object value, ScanOutput kout) {
        write((MvnDependencyResolutionFinished) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readTyped(kin);
    }
}
