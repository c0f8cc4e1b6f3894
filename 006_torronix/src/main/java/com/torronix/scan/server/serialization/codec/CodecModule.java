/*
 * Registers the serializer registry and both event serializers with the application's dependency
 * injection.
 */
package com.torronix.scan.server.serialization.codec;

import com.torronix.inject.ApplicationModule;

public final class CodecModule extends ApplicationModule {
    @Override
    protected void configure() {
        bind(EventSerializerRegistry.class);
        bind(JsonEventSerializer.class);
        bind(KryoEventSerializer.class);
    }
}
