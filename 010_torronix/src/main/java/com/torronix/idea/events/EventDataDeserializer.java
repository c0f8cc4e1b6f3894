/*
 * Deserializes EventData from a JSON envelope whose "clazz" field names the concrete class and
 * whose "object" field holds that class's data. The class name is checked against a fixed
 * allow-list before any class is loaded, and then the parser's codec binds the object node to that
 * class.
 */
package com.torronix.idea.events;

import com.torronix.obfuscation.Keep;
import com.torronix.scan.agent.serialization.scan.eventtype.EventType;
import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.core.JsonParser;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.DeserializationContext;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.JsonDeserializer;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

@Keep
class EventDataDeserializer extends JsonDeserializer<EventData> {

    /**
     * Built once from the data classes of every EventType and IdeaEventType, stored as fully
     * qualified names as returned by Class.getName.
     */
    private static final Set<String> ALLOWED_EVENT_TYPES = Stream.concat(
        Stream.of(EventType.values()).map(EventType::getEventDataClass),
        Stream.of(IdeaEventType.values()).map(IdeaEventType::getEventDataClass))
        .map(Class::getName)
        .collect(Collectors.toSet());

    @Override
    public EventData deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        try {
            JsonNode jsonNode = p.readValueAsTree();
            // If the envelope has no "clazz" field, get returns null and the asText call fails
            // with a NullPointerException.
            String clazzName = jsonNode.get("clazz").asText();

            // Checked before Class.forName, so no class outside the list is loaded or bound.
            if (!ALLOWED_EVENT_TYPES.contains(clazzName)) {
                throw new IllegalArgumentException("Unknown event type, cannot deserialize event: " + clazzName);
            }

            Class clazz = Class.forName(clazzName);
            JsonNode objectNode = jsonNode.get("object");
            return (EventData) p.getCodec().treeToValue(objectNode, clazz);
        } catch (ClassNotFoundException e) {
            // ClassNotFoundException is wrapped unchecked because the method may throw only
            // IOException.
            throw new RuntimeException(e);
        }
    }
}
