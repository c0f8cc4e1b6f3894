/*
 * Checks a JSON tree against one version's schema and walks the secret fields it marks. validate
 * walks the schema and the content together and adds one message per problem under a dotted path
 * such as email.port. It goes on after each problem, so every problem is listed. forEachSecret
 * follows the schema's properties instead, so it reaches only fields the schema names, and lets a
 * visitor rewrite them in their parent object. Both methods ask SecretKind what a field's secret
 * mark means.
 */
package com.torronix.enterprise.config.model.schema;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The schema of one version of the config file: a JSON schema (type, properties, required,
 * additionalProperties, const, minimum, maximum) where "secret" marks a "hashed" or "encrypted"
 * secret.
 */
public record ConfigSchema(int version, ObjectNode schema) {

    public static final String SECRET = "secret";

    /**
     * The problems of the content, one message each; none when it matches.
     */
    public List<String> validate(JsonNode content) {
        List<String> errors = new ArrayList<>();
        validate(content, schema, "", errors);
        return errors;
    }

    private static void validate(JsonNode node, JsonNode schema, String path, List<String> errors) {
        // The root has an empty path, which messages show as (root).
        String where = path.isEmpty() ? "(root)" : path;
        // A missing or unknown type checks nothing but const.
        String type = schema.path("type").asText();
        switch (type) {
            case "object":
                if (!node.isObject()) {
                    errors.add(where + ": must be an object");
                    // Returning here skips the children and const of a value that is not an
                    // object.
                    return;
                }
                for (JsonNode required : schema.path("required")) {
                    if (!node.has(required.asText())) {
                        errors.add(join(path, required.asText()) + ": is required");
                    }
                }
                for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext(); ) {
                    Map.Entry<String, JsonNode> field = it.next();
                    JsonNode propertySchema = schema.path("properties").get(field.getKey());
                    if (propertySchema != null) {
                        validate(field.getValue(), propertySchema, join(path, field.getKey()), errors);
                    } else if (!schema.path("additionalProperties").asBoolean(true)) {
                        errors.add(join(path, field.getKey()) + ": is not a known property");
                    }
                }
                // Objects return here, so a const on an object schema is never checked.
                return;
            case "string":
                if (!node.isTextual()) {
                    errors.add(where + ": must be a string");
                } else if (!SecretKind.of(schema).accepts(node.asText())) {
                    errors.add(where + ": " + SecretKind.of(schema).problem);
                }
                break;
            case "integer":
                if (!node.isIntegralNumber()) {
                    errors.add(where + ": must be an integer");
                } else if (schema.has("minimum") && node.asLong() < schema.get("minimum").asLong()
                    || schema.has("maximum") && node.asLong() > schema.get("maximum").asLong()) {
                    errors.add(where + ": must be between " + schema.path("minimum").asText("-") + " and " + schema.path("maximum").asText("-"));
                }
                break;
            case "boolean":
                if (!node.isBoolean()) {
                    errors.add(where + ": must be true or false");
                }
                break;
            default:
                break;
        }
        // JsonNode equality compares type and value, so the string "2" does not match a const of
        // 2.
        if (schema.has("const") && !schema.get("const").equals(node)) {
            errors.add(where + ": must be " + schema.get("const"));
        }
    }

    /**
     * Calls the visitor for each secret field of the content of the given kind.
     */
    public void forEachSecret(ObjectNode content, SecretKind kind, SecretVisitor visitor) {
        forEachSecret(content, schema, "", kind, visitor);
    }

    private static void forEachSecret(ObjectNode node, JsonNode schema, String path, SecretKind kind, SecretVisitor visitor) {
        // Iterating the schema's properties and not the content's fields lets the visitor put new
        // values into node without disturbing the loop.
        for (Iterator<Map.Entry<String, JsonNode>> it = schema.path("properties").fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> property = it.next();
            JsonNode value = node.get(property.getKey());
            if (value instanceof ObjectNode child) {
                forEachSecret(child, property.getValue(), join(path, property.getKey()), kind, visitor);
            } else if (value != null && value.isTextual() && SecretKind.of(property.getValue()) == kind) {
                visitor.visit(node, property.getKey(), join(path, property.getKey()));
            }
        }
    }

    public interface SecretVisitor {
        void visit(ObjectNode parent, String field, String path);
    }

    private static String join(String path, String name) {
        return path.isEmpty() ? name : path + "." + name;
    }
}
