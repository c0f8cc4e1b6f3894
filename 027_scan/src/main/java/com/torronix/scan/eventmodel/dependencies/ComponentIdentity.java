/*
 * Marker interface that lets Jackson read and write component identities polymorphically. Each
 * serialized identity carries a "type" property whose value picks the concrete class from the list
 * below. It declares no methods, so callers work with the concrete types.
 */
package com.torronix.scan.eventmodel.dependencies;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.torronix.scan.eventmodel.PluginVersion;

/**
 * The type name is written as an ordinary property inside the identity object. On reading, the
 * value of "type" is matched against the registered names.
 */
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "type"
)
@JsonSubTypes({
        // Each registered name is the class's simple name. A new identity class must be added here
        // before it can be read from JSON.
        @JsonSubTypes.Type(name = "ModuleComponentIdentity_1_0", value = ModuleComponentIdentity_1_0.class),
        @JsonSubTypes.Type(name = "ModuleComponentIdentity_1_1", value = ModuleComponentIdentity_1_1.class),
        @JsonSubTypes.Type(name = "ModuleComponentIdentity_1_2", value = ModuleComponentIdentity_1_2.class),
        @JsonSubTypes.Type(name = "ProjectComponentIdentity_1_0", value = ProjectComponentIdentity_1_0.class),
        @JsonSubTypes.Type(name = "ProjectComponentIdentity_1_1", value = ProjectComponentIdentity_1_1.class),
        @JsonSubTypes.Type(name = "ProjectComponentIdentity_1_2", value = ProjectComponentIdentity_1_2.class),
        @JsonSubTypes.Type(name = "ProjectComponentIdentity_1_3", value = ProjectComponentIdentity_1_3.class),
        @JsonSubTypes.Type(name = "UnknownTypeComponentIdentity_1_0", value = UnknownTypeComponentIdentity_1_0.class),
        @JsonSubTypes.Type(name = "UnknownTypeComponentIdentity_1_1", value = UnknownTypeComponentIdentity_1_1.class),
        @JsonSubTypes.Type(name = "UnknownTypeComponentIdentity_1_2", value = UnknownTypeComponentIdentity_1_2.class),
})
@PluginVersion(since = "1.0")
public interface ComponentIdentity {
}
