/*
 * Maps a schema property's secret mark to the check its string value must pass and to the message
 * shown when that check fails.
 */
package com.torronix.enterprise.config.model.schema;

import com.fasterxml.jackson.databind.JsonNode;
import com.torronix.enterprise.config.model.model.EncryptedSecret;
import com.torronix.enterprise.config.model.model.HashedSecret;

import java.util.function.Predicate;

/**
 * How a string field of the config holds a secret.
 */
public enum SecretKind {
    /**
     * NONE accepts any value, so its empty problem text is never shown.
     */
    NONE(value -> true, ""),
    HASHED(HashedSecret::isValid, "must be a hashed secret (see 'config-file hash')"),
    ENCRYPTED(EncryptedSecret::validate, "is not a valid encrypted secret (see 'config-file encrypt')");

    private final Predicate<String> accepts;
    final String problem;

    SecretKind(Predicate<String> accepts, String problem) {
        this.accepts = accepts;
        this.problem = problem;
    }

    boolean accepts(String value) {
        return accepts.test(value);
    }

    static SecretKind of(JsonNode propertySchema) {
        // A missing mark reads as empty text, so it falls to NONE along with any unknown mark.
        switch (propertySchema.path(ConfigSchema.SECRET).asText()) {
            case "hashed":
                return HASHED;
            case "encrypted":
                return ENCRYPTED;
            default:
                return NONE;
        }
    }
}
