/*
 * Writes a BuildId to the scan stream, and reads it back, as a single long with no header byte, so
 * every id value occupies the stream. The typed write and readValue each create a fresh string
 * table that this type never uses. The Object-typed overrides cast and delegate to them.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.model.event.BuildId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuildIdSerializer3 extends BaseEventSerializer {

    public com.torronix.scan.model.event.BuildId readValue(ScanInput in) {
        return readFields(in, new ArrayList<String>());
    }

    public void write(com.torronix.scan.model.event.BuildId value, ScanOutput out) {
        BuildIdSerializer3.writeFields(value, out, new HashMap<String, Integer>());
    }

    public static void writeFields(com.torronix.scan.model.event.BuildId event, ScanOutput out, Map<String, Integer> visitedStrings) {
        SerializationHelper.writeLong(event.id, out);
    }

    /**
     * visitedStrings is unused here; the parameter gives this method the same signature as the
     * other readFields methods.
     */
    public static BuildId readFields(ScanInput in, final List<String> visitedStrings) {
        long id = ValueReader.readLong(in);

        return new BuildId(
            id
        );
    }

	@Override
	public void write(Object obj, ScanOutput out) {
		write((com.torronix.scan.model.event.BuildId)obj, out);
		
	}

	@Override
	public Object read(ScanInput in) {
		return readValue(in);
 	}

}
