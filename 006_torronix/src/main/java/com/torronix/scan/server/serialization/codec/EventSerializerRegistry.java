/*
 * Singleton lookup from an EventDataFormat to the injected serializer that handles it. A caller
 * holding a Format picks JSON or Kryo through its eventDataFormat.
 */
package com.torronix.scan.server.serialization.codec;

import com.torronix.ratpack.support2.UnhandledSwitchValueException;
import com.torronix.scan.server.serialization.EventDataFormat;
import com.torronix.scan.server.serialization.Format;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public final class EventSerializerRegistry {

    public final KryoEventSerializer kryoSerializer;
    public final JsonEventSerializer jsonSerializer;

    @Inject
    public EventSerializerRegistry(KryoEventSerializer kryoSerializer, JsonEventSerializer jsonSerializer) {
        this.kryoSerializer = kryoSerializer;
        this.jsonSerializer = jsonSerializer;
    }

    public EventSerializer defaultSerializer() {
        // Format.DEFAULT is V2, whose data format is KRYO, so this returns kryoSerializer.
        return forFormat(Format.DEFAULT.eventDataFormat);
    }

    /**
     * Each call returns one of the two injected singletons; no new serializer is created.
     */
    public EventSerializer forFormat(EventDataFormat eventDataSerializationFormat) {
        switch(eventDataSerializationFormat) {
            case KRYO:
                return kryoSerializer;
            case JSON:
                return jsonSerializer;
            default:
                // Reached only by an enum value that the switch does not handle.
                throw new UnhandledSwitchValueException("Event data payload version " + eventDataSerializationFormat + " not supported");
        }
    }
}
