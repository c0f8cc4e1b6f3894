package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.BuildAgent;
import com.torronix.scan.eventmodel.BuildAgent_1_0;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Gradle build agent (BuildAgent_1_0) in the layout of HostInfoSerializer, which writes the
 * Maven one: the same four nullable fields.
 */
public class HostInfoSerializer2 extends BaseEventSerializer<BuildAgent_1_0> {

    @Override
    public void write(BuildAgent_1_0 event, ScanOutput out) {
        HostInfoSerializer.writeFields(new BuildAgent(event.username, event.localHostname, event.publicHostname, event.ipAddresses), out, new HashMap<>());
    }

    @Override
    public BuildAgent_1_0 read(ScanInput in) {
        BuildAgent agent = HostInfoSerializer.readFields(in, new ArrayList<>());
        return new BuildAgent_1_0(agent.username, agent.localHostname, agent.publicHostname, agent.ipAddresses);
    }
}
