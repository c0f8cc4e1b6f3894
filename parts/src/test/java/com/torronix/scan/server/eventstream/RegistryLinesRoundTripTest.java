/*
 * Builds one sample event for each Gradle and Maven event type that has a serializer, writes them
 * all into one scan stream for the tool, and reads the stream back with the Kryo reader and codec.
 * Both sides are compared as the type name plus JSON text. sample fills every constructor argument
 * by reflection, recursing into generic element types and nested holders, so a field that fails to
 * round trip changes the JSON.
 */
package com.torronix.scan.server.eventstream;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.torronix.enterprise.version.buildagent.BuildToolType;
import com.torronix.scan.agent.serialization.scan.event.EventDataHolder;
import com.torronix.scan.agent.serialization.scan.event.ScanEvent;
import com.torronix.scan.agent.serialization.scan.event.VersionedEventType;
import com.torronix.scan.agent.serialization.scan.serializer.kryo.BuildToolSerializerRegistry;
import com.torronix.scan.agent.serialization.scan.types.MavenEventType;
import com.torronix.scan.eventmodel.dependencies.ComponentIdentity;
import com.torronix.scan.eventmodel.dependencies.ModuleComponentIdentity_1_1;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Every active line of the Gradle and Maven registries: an event of the line's data class, with a
 * value in each field, is written by the agent's ScanSerializer, read back by the server's reader
 * and decoded to an equal event.
 */
class RegistryLinesRoundTripTest {

    /**
     * Serializes by fields only, ignoring getters, so the JSON shows exactly the stored state;
     * empty beans are allowed, so data classes without fields give {} rather than an error.
     */
    private static final ObjectMapper JSON = new ObjectMapper()
        .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
        .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
        .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);

    @Test
    void everyActiveGradleLineRoundTrips() throws Exception {
        assertRoundTrips(BuildToolType.GRADLE, VersionedEventType.values());
    }

    @Test
    void everyActiveMavenLineRoundTrips() throws Exception {
        assertRoundTrips(BuildToolType.MAVEN, MavenEventType.values());
    }

    private static void assertRoundTrips(BuildToolType tool, EventDataHolder[] types) throws Exception {
        BuildToolSerializerRegistry registry = new BuildToolSerializerRegistry();
        List<ScanEvent<?>> events = new ArrayList<>();
        for (EventDataHolder type : types) {
            // Types without a serializer are skipped and take no sequence number.
            if (registry.serializerFor(type) != null) {
                // The n-th kept event gets timestamp 100 + n, no end timestamp and sequence number
                // n, so the third one is at 102 with sequence 2.
                events.add(new ScanEvent<>(type, 100 + events.size(), null, events.size(), sample(type.getDataClass())));
            }
        }
        List<String> expected = new ArrayList<>();
        for (ScanEvent<?> event : events) {
            expected.add(event.type + " " + JSON.writeValueAsString(event.data));
        }
        List<String> read = new ArrayList<>();
        // The events are written through ScanFormatRoundTripTest.write for this tool and read with
        // a 65536-byte buffer.
        try (EventStreamReader reader = new KryoScanEventReader(new java.io.ByteArrayInputStream(ScanFormatRoundTripTest.write(tool, events)), 1 << 16, size -> { })) {
            while (reader.readNext((metadata, data, type) -> {
                try {
                    read.add(type + " " + JSON.writeValueAsString(new com.torronix.scan.server.serialization.codec.KryoEventSerializer().deserialize(data, type)));
                } catch (java.io.IOException e) {
                    // The callback cannot throw a checked exception, so a decoding failure becomes
                    // an AssertionError that fails the test.
                    throw new AssertionError(e);
                }
            })) {
            }
        }
        // Order matters: the reader must return events in the order they were written.
        assertEquals(expected, read);
    }

    /**
     * A value for each constructor argument: non-zero numbers, the second enum constant, one-element
     * collections, so that every field is written.
     */
    static Object sample(Type type) throws Exception {
        if (type instanceof WildcardType) {
            // For a wildcard, its first upper bound is sampled, so ? extends Foo gives a Foo and a
            // bare ? gives Object, hence "s".
            return sample(((WildcardType) type).getUpperBounds()[0]);
        }
        Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        // The type arguments feed the element samples of the maps and collections below.
        Type[] args = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : new Type[0];
        if (raw == long.class || raw == Long.class) {
            return 7L;
        } else if (raw == int.class || raw == Integer.class) {
            return 3;
        } else if (raw == short.class || raw == Short.class) {
            return (short) 2;
        } else if (raw == byte.class || raw == Byte.class) {
            return (byte) 1;
        } else if (raw == boolean.class || raw == Boolean.class) {
            return true;
        } else if (raw == double.class || raw == Double.class) {
            return 1.5d;
        } else if (raw == String.class || raw == Object.class) {
            return "s";
        } else if (raw == byte[].class) {
            return new byte[]{1, 2};
        } else if (raw.isEnum()) {
            Object[] constants = raw.getEnumConstants();
            // The second constant, or the only one if the enum has just one.
            return constants[Math.min(1, constants.length - 1)];
        } else if (Map.class.isAssignableFrom(raw)) {
            return Collections.singletonMap(sample(args[0]), sample(args[1]));
        } else if (Set.class.isAssignableFrom(raw)) {
            return Collections.singleton(sample(args[0]));
        } else if (Collection.class.isAssignableFrom(raw)) {
            return Collections.singletonList(sample(args[0]));
        }
        // ComponentIdentity has its own branch and takes a ModuleComponentIdentity_1_1 sample in
        // its place.
        if (raw == ComponentIdentity.class) {
            return sample(ModuleComponentIdentity_1_1.class);
        }
        // Picks the public constructor with the most parameters, so every field can be given; with
        // none, the error says whether the class is abstract.
        Constructor<?> constructor = Arrays.stream(raw.getConstructors())
            .max(Comparator.comparingInt(Constructor::getParameterCount))
            .orElseThrow(() -> new IllegalArgumentException("no public constructor: " + raw + (Modifier.isAbstract(raw.getModifiers()) ? " (abstract)" : "")));
        Type[] parameters = constructor.getGenericParameterTypes();
        Object[] values = new Object[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            values[i] = sample(parameters[i]);
        }
        // Where the constructor refuses the values (fields that exclude each other), one argument
        // is set to null or to another enum constant in turn.
        for (int i = -1; i < parameters.length; i++) {
            // Pass -1 tries the base values unchanged, and each later pass i varies only argument
            // i. An enum argument goes through every constant, a primitive is not varied, and any
            // other argument is set to null. With one enum argument of constants A and B, B is
            // tried first, then A, then B again.
            Object[] constants = i < 0 ? new Object[]{null} : constructor.getParameterTypes()[i].isEnum()
                ? constructor.getParameterTypes()[i].getEnumConstants() : constructor.getParameterTypes()[i].isPrimitive() ? new Object[0] : new Object[]{null};
            for (Object value : constants) {
                Object[] tried = values.clone();
                if (i >= 0) {
                    tried[i] = value;
                }
                try {
                    // The first combination the constructor accepts is returned; only exceptions
                    // thrown inside the constructor are caught.
                    return constructor.newInstance(tried);
                } catch (java.lang.reflect.InvocationTargetException refused) {
                    // try the next one
                }
            }
        }
        // Reached once every combination has been refused.
        throw new IllegalArgumentException("no sample of " + raw);
    }
}
