package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * MVN_GOAL_INPUTS_FILE_PROPERTY_1_1, whose data is BuildAgentInfo (id, attributes, hash, roots):
 * the layout that BuildAgentSerializer reads and writes.
 */
public class GoalInputsFilePropertySerializer extends BuildAgentSerializer {
}
