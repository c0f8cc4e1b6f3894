/*
 * Builds a map from key id to PublicKey once, in the constructor, and answers lookups from that
 * map. Any Base64, algorithm or key-spec error is thrown out of the constructor.
 */
package com.torronix.enterprise.license.key;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * A key set given as JSON: {"keys": [{"id": ..., "algorithm": "Ed25519", "publicKey": Base64 of the
 * X.509 encoded key}]}.
 */
public final class ProvidedSigningKeySource implements SigningKeySource {
    private final Map<String, PublicKey> keys = new HashMap<>();

    public ProvidedSigningKeySource(String keySet) throws Exception {
        JsonNode root = new ObjectMapper().readTree(keySet);
        // path yields a missing node when "keys" is absent, so no keys are loaded and each find
        // returns empty.
        for (JsonNode key : root.path("keys")) {
            byte[] encoded = Base64.getDecoder().decode(key.path("publicKey").asText());
            // An entry without an algorithm is read as Ed25519. A later entry with the same id
            // replaces the earlier one, because HashMap.put overwrites.
            keys.put(key.path("id").asText(), KeyFactory.getInstance(key.path("algorithm").asText("Ed25519")).generatePublic(new X509EncodedKeySpec(encoded)));
        }
    }

    @Override
    public Optional<PublicKey> find(String keyId) {
        return Optional.ofNullable(keys.get(keyId));
    }
}
