package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.model.event.ProjectId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ProjectId is written as a bare long with no header byte, so a zero id still takes space on the
 * stream.
 */
public class ProjectIdSerializer extends BaseEventSerializer {

    public com.torronix.scan.model.event.ProjectId readValue(ScanInput in) {
        return readFields(in, new ArrayList<String>());
    }

    public void write(com.torronix.scan.model.event.ProjectId value, ScanOutput out) {
        ProjectIdSerializer.writeFields(value, out, new HashMap<String, Integer>());
    }

    public static void writeFields(com.torronix.scan.model.event.ProjectId event, ScanOutput out, Map<String, Integer> visitedStrings) {
        SerializationHelper.writeLong(event.id, out);
    }

    /**
     * visitedStrings goes unused. The parameter keeps the signature shared with serializers that
     * have string fields.
     */
    public static ProjectId readFields(ScanInput in, final List<String> visitedStrings) {
        long id = ValueReader.readLong(in);

        return new com.torronix.scan.model.event.ProjectId(
            id
        );
    }

	@Override
	public void write(Object obj, ScanOutput out) {
		write((com.torronix.scan.model.event.ProjectId)obj, out);
		
	}

	@Override
	public Object read(ScanInput in) {
		return readValue(in);
 	}

}
