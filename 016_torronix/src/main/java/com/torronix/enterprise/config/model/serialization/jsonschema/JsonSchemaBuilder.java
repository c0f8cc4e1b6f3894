/*
 * Builds a standard JSON schema from a config schema for editors, working on a deep copy so the
 * loaded schema is unchanged.
 */
package com.torronix.enterprise.config.model.serialization.jsonschema;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.torronix.enterprise.config.model.schema.ConfigSchema;

import java.util.Iterator;
import java.util.Map;

/**
 * Turns a config schema into a standard JSON schema: the secret marks become descriptions and
 * patterns a schema-aware editor understands.
 */
public final class JsonSchemaBuilder {
    public static final String DIALECT = "https://json-schema.org/draft/2020-12/schema";

    private JsonSchemaBuilder() {
    }

    public static JsonNode build(ConfigSchema schema) {
        ObjectNode result = schema.schema().deepCopy();
        convert(result);
        // A new object gets $schema first, and the converted keys are copied in after it.
        ObjectNode root = result.objectNode().put("$schema", DIALECT);
        root.setAll(result);
        return root;
    }

    private static void convert(ObjectNode node) {
        JsonNode secret = node.remove(ConfigSchema.SECRET);
        if (secret != null) {
            if (secret.asText().equals("hashed")) {
                // Only hashed fields get a pattern, the same shape HashedSecret.isValid accepts,
                // while encrypted fields keep just x-secret.
                node.put("pattern", "^pbkdf2-sha256:[0-9]+:[A-Za-z0-9+/]+=*:[A-Za-z0-9+/]+=*$");
            }
            node.put("x-secret", secret.asText());
        }
        // Recursion follows properties only, as ConfigSchema's own walks do.
        for (Iterator<Map.Entry<String, JsonNode>> it = node.path("properties").fields(); it.hasNext(); ) {
            JsonNode child = it.next().getValue();
            if (child instanceof ObjectNode childObject) {
                convert(childObject);
            }
        }
    }
}
