package com.torronix.scan.agent.serialization.scan.event;

import com.torronix.enterprise.version.buildagent.BuildToolType;
import com.torronix.scan.eventmodel.EventData;

/**
 * A versioned event type: the key of an event's serializer, and the id written in the stream.
 * Everything but the data class comes from the descriptor that EventDescriptor.register sets.
 */
public interface EventDataHolder {

    EventDescriptor<?> getDescriptor();

    Class<? extends EventData> getDataClass();

    default short getId() {
        return getDescriptor().id;
    }

    default BuildToolType buildToolType() {
        return getDescriptor().buildToolType;
    }

    default Class<? extends EventData> eventClass() {
        return getDataClass();
    }

    default EventType<?> eventType() {
        return getDescriptor().eventType;
    }

    default String displayName() {
        return getDescriptor().toString();
    }
}
