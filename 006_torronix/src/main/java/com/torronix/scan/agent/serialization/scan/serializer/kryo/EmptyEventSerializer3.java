/*
 * Handles a SettingsEvaluated_1_0 event, which has no fields, on the scan stream. The typed write
 * and readValue still create a string table per call, and the Object-typed overrides cast and
 * delegate to them. This gives it the same shape as the other event serializers.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.eventmodel.SettingsEvaluated_1_0;
import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SettingsEvaluated_1_0 carries no data, so neither direction reads or writes any bytes.
 */
public class EmptyEventSerializer3 extends BaseEventSerializer {

    public SettingsEvaluated_1_0 readValue(ScanInput in) {
        return readFields(in, new ArrayList<String>());
    }

    public void write(SettingsEvaluated_1_0 value, ScanOutput out) {
        EmptyEventSerializer3.writeFields(value, out, new HashMap<String, Integer>());
    }

    // The event has no fields, so nothing is written.
    public static void writeFields(SettingsEvaluated_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
    }

    /**
     * No bytes are consumed, so each call returns a new, empty SettingsEvaluated_1_0 and leaves
     * the input where it was.
     */
    public static SettingsEvaluated_1_0 readFields(ScanInput in, final List<String> visitedStrings) {
        return new SettingsEvaluated_1_0(
        );
    }

	@Override
	public void write(Object obj, ScanOutput out) {
		write((SettingsEvaluated_1_0)obj, out);
		
	}

	@Override
	public Object read(ScanInput in) {
		return readValue(in);
 	}

}
