/*
 * Writes a ScriptCompilationFinished_1_0 event, which carries only an id, to the scan stream and
 * reads it back. The typed write and readValue create a string table per call that the id never
 * uses. The Object-typed overrides cast and delegate to them.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.ScriptCompilationFinished_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ScriptCompilationFinished_1_0 is a bare long with no header byte, so every id, zero included, is written.
 */
public class TaskIdSerializer3 extends BaseEventSerializer {

    public com.torronix.scan.eventmodel.ScriptCompilationFinished_1_0 readValue(ScanInput in) {
        return readFields(in, new ArrayList<String>());
    }

    public void write(com.torronix.scan.eventmodel.ScriptCompilationFinished_1_0 value, ScanOutput out) {
        TaskIdSerializer3.writeFields(value, out, new HashMap<String, Integer>());
    }

    public static void writeFields(com.torronix.scan.eventmodel.ScriptCompilationFinished_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        SerializationHelper.writeLong(event.id, out);
    }

    /**
     * Exactly one long is consumed, so a caller reading this event inside a larger record resumes
     * right after it.
     */
    public static ScriptCompilationFinished_1_0 readFields(ScanInput in, final List<String> visitedStrings) {
        long id = ValueReader.readLong(in);

        return new com.torronix.scan.eventmodel.ScriptCompilationFinished_1_0(
            id
        );
    }

	/**
	 * If obj is not a ScriptCompilationFinished_1_0, the cast throws ClassCastException before any
	 * byte is written.
	 */
	@Override
	public void write(Object obj, ScanOutput out) {
		write((com.torronix.scan.eventmodel.ScriptCompilationFinished_1_0)obj, out);
		
	}

	@Override
	public Object read(ScanInput in) {
		return readValue(in);
 	}

}
