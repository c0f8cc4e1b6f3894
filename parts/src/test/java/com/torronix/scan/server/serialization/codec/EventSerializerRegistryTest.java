/*
 * Checks that the event serializer the registry gives for format V1's event data writes events as
 * compact JSON objects and reads them back into the requested event type. Each call to json()
 * builds a new Guice injector from the codec and dependency modules, binds CacheFactory to its
 * shared INSTANCE, and asks the resulting registry for that format's serializer.
 */
package com.torronix.scan.server.serialization.codec;

import com.google.inject.Guice;
import com.torronix.ratpack.cache.CacheFactory;
import com.torronix.ratpack.json.DependencyModule;
import com.torronix.scan.agent.serialization.scan.event.VersionedEventType;
import com.torronix.scan.agent.serialization.scan.types.MavenEventType;
import com.torronix.scan.buildevent.MavenUserNamedValue;
import com.torronix.scan.eventmodel.SettingsEvaluated_1_0;
import com.torronix.scan.server.serialization.Format;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class EventSerializerRegistryTest {

    private static EventSerializer json() {
        EventSerializerRegistry codecs = Guice.createInjector(new CodecModule(), new DependencyModule(),
            binder -> binder.bind(CacheFactory.class).toInstance(CacheFactory.INSTANCE)).getInstance(EventSerializerRegistry.class);
        return codecs.forFormat(Format.V1.eventDataFormat);
    }

    @Test
    void v1EventsAreReadAndWrittenAsJsonByTheCodecModulesSerializer() {
        EventSerializer json = json();

        byte[] data = json.serialize(new MavenUserNamedValue("branch", "main"));
        MavenUserNamedValue read = json.deserialize(data, MavenEventType.MVN_USER_NAMED_VALUE_1_0);

        // The expected string is exact: the fields come in key-then-value order with no
        // whitespace, so any change in field order or spacing fails this check.
        assertEquals("{\"key\":\"branch\",\"value\":\"main\"}", new String(data, StandardCharsets.UTF_8));
        assertEquals("main", read.value);
    }

    @Test
    void anEventWithoutFieldsIsAnEmptyJsonObject() {
        byte[] data = json().serialize(new SettingsEvaluated_1_0());

        assertEquals("{}", new String(data, StandardCharsets.UTF_8));
        // Reading "{}" with the SETTINGS_EVALUATED_1_0 type must give back the same event class,
        // not merely some object.
        assertEquals(SettingsEvaluated_1_0.class, json().deserialize(data, VersionedEventType.SETTINGS_EVALUATED_1_0).getClass());
    }
}
