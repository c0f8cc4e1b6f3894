package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.model.event.EmptyEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * EmptyEvent carries no data, so neither direction reads or writes any bytes.
 */
public class EmptyEventSerializer3 extends BaseEventSerializer {

    public com.torronix.scan.model.event.EmptyEvent readValue(ScanInput in) {
        return readFields(in, new ArrayList<String>());
    }

    public void write(com.torronix.scan.model.event.EmptyEvent value, ScanOutput out) {
        EmptyEventSerializer3.writeFields(value, out, new HashMap<String, Integer>());
    }

    // The event has no fields, so nothing is written.
    public static void writeFields(com.torronix.scan.model.event.EmptyEvent event, ScanOutput out, Map<String, Integer> visitedStrings) {
    }

    /**
     * Nothing is consumed from the stream. A new instance is returned on each call.
     */
    public static EmptyEvent readFields(ScanInput in, final List<String> visitedStrings) {
        return new com.torronix.scan.model.event.EmptyEvent(
        );
    }

	@Override
	public void write(Object obj, ScanOutput out) {
		write((com.torronix.scan.model.event.EmptyEvent)obj, out);
		
	}

	@Override
	public Object read(ScanInput in) {
		return readValue(in);
 	}

}
