/*
 * Lets Jackson write and read a BuildAgentToolVersion as a flat object of three strings. It also
 * tells Jackson which concrete class to build when a property is declared as a ValueObject
 * interface. The constructor registers the serializer and deserializer pair, and setupModule adds
 * a type resolver next to them. The field names written by one side are the ones the other reads,
 * so they must change together.
 */
package com.torronix.enterprise.value.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.AbstractTypeResolver;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.torronix.enterprise.model.Models;
import com.torronix.enterprise.value.ValueObject;
import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.enterprise.version.buildagent.BuildToolType;
import com.torronix.enterprise.version.buildagent.BuildToolVersion;

import java.io.IOException;

/**
 * Jackson support for the value types: a value object interface is read as its implementation,
 * the I of ValueObject&lt;V, I, B&gt;, and a build agent tool version as its three parts.
 */
public final class CustomModule extends SimpleModule {

    public CustomModule() {
        super("CustomModule");
        addSerializer(BuildAgentToolVersion.class, new StdSerializer<>(BuildAgentToolVersion.class) {
            @Override
            public void serialize(BuildAgentToolVersion value, JsonGenerator gen, SerializerProvider provider) throws IOException {
                gen.writeStartObject();
                // Writes the enum constant name, not displayName, because the deserializer turns
                // it back with valueOf; asString keeps the version text as parsed, so "3.8.0" is
                // not shortened to "3.8".
                gen.writeStringField("toolType", value.toolType.name());
                gen.writeStringField("toolVersion", value.toolVersion.asString());
                gen.writeStringField("agentVersion", value.agentVersion.asString());
                gen.writeEndObject();
            }
        });
        addDeserializer(BuildAgentToolVersion.class, new StdDeserializer<>(BuildAgentToolVersion.class) {
            @Override
            public BuildAgentToolVersion deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
                // Reading the whole object as a tree lets the fields arrive in any order; a
                // missing field reads as text that neither valueOf nor parse accepts, so it fails
                // with IllegalArgumentException.
                JsonNode node = p.readValueAsTree();
                return new BuildAgentToolVersion(
                    BuildToolType.valueOf(node.path("toolType").asText()),
                    BuildToolVersion.parse(node.path("toolVersion").asText()),
                    BuildAgentVersion.parse(node.path("agentVersion").asText()));
            }
        });
    }

    @Override
    public void setupModule(SetupContext context) {
        super.setupModule(context);
        context.addAbstractTypeResolver(new AbstractTypeResolver() {
            @Override
            public JavaType findTypeMapping(DeserializationConfig config, JavaType type) {
                Class<?> raw = type.getRawClass();
                // Only interfaces that extend ValueObject are mapped; classes and other interfaces
                // fall through to null, which leaves Jackson's own lookup in place.
                if (raw.isInterface() && ValueObject.class.isAssignableFrom(raw)) {
                    Class<?> implementation = Models.implementationOf(raw);
                    // The looked-up class is used only when it differs from raw and implements it;
                    // constructSpecializedType carries the declared type's parameters over to it.
                    if (implementation != raw && raw.isAssignableFrom(implementation)) {
                        return config.getTypeFactory().constructSpecializedType(type, implementation);
                    }
                }
                return null;
            }
        });
    }
}
