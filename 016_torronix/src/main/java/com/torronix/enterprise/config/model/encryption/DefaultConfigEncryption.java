/*
 * Encrypts and decrypts the secret fields of a config with AES-GCM, producing and reading the
 * payloads that EncryptedSecret wraps behind its prefix. The fields come from the schema of the
 * config's version, found through the model factory. forEachSecret hands each textual field marked
 * encrypted to a callback that rewrites it in place. EnterpriseConfig.content() returns a copy, so
 * encrypt and decrypt edit that copy and wrap it in a new config, leaving the argument unchanged.
 * Values already in the wanted form are skipped, so a second encrypt or decrypt changes nothing.
 */
package com.torronix.enterprise.config.model.encryption;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.torronix.enterprise.config.model.model.EncryptedSecret;
import com.torronix.enterprise.config.model.model.EnterpriseConfig;
import com.torronix.enterprise.config.model.schema.ConfigSchema;
import com.torronix.enterprise.config.model.schema.SecretKind;
import com.torronix.enterprise.config.model.serialization.ConfigModelFactory;
import com.torronix.enterprise.java.result.DecryptionResult;
import com.torronix.security.Randoms;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Optional;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

/**
 * AES-256-GCM with a random 12 byte IV stored before the ciphertext. With useConstantIV the IV is
 * all zeros, so equal values encrypt equally: unsafe, for tests only.
 */
public final class DefaultConfigEncryption implements ConfigEncryption {
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * decryptValue reads exactly this many leading bytes as the IV, so both methods depend on the
     * same value.
     */
    private static final int IV_LENGTH = 12;
    /**
     * doFinal appends a 16 byte tag to the ciphertext, so a payload is IV_LENGTH + value bytes +
     * 16.
     */
    private static final int TAG_BITS = 128;

    private final boolean useConstantIV;
    private final ConfigModelFactory modelFactory;

    public DefaultConfigEncryption(boolean useConstantIV, ConfigModelFactory modelFactory) {
        this.useConstantIV = useConstantIV;
        this.modelFactory = modelFactory;
    }

    @Override
    public String encryptValue(EncryptionKey key, String value) {
        // A fresh IV per call makes two encryptions of the same value differ, while the constant
        // branch gives repeatable output.
        byte[] iv = useConstantIV ? new byte[IV_LENGTH] : Randoms.secureBytes(IV_LENGTH);
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key.secretKey(), new GCMParameterSpec(TAG_BITS, iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // Example: a 5 byte UTF-8 value gives 5 + 16 tag bytes, plus the 12 byte IV in front,
            // 33 bytes in all, which Base64 writes as 44 characters.
            return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Unable to encrypt", e);
        }
    }

    @Override
    public Optional<String> decryptValue(EncryptionKey key, String aes256) {
        try {
            byte[] payload = Base64.getDecoder().decode(aes256);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The IV is the first 12 bytes of the payload; a payload shorter than that makes
            // GCMParameterSpec throw IllegalArgumentException, caught below.
            cipher.init(Cipher.DECRYPT_MODE, key.secretKey(), new GCMParameterSpec(TAG_BITS, payload, 0, IV_LENGTH));
            return Optional.of(new String(cipher.doFinal(payload, IV_LENGTH, payload.length - IV_LENGTH), StandardCharsets.UTF_8));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // Bad Base64, a short payload, a wrong key or altered bytes that fail the tag check
            // all end here as empty instead of an exception.
            return Optional.empty();
        }
    }

    @Override
    public boolean isPlaintext(EnterpriseConfig config) {
        List<String> encrypted = new ArrayList<>();
        schemaOf(config).forEachSecret(config.content(), SecretKind.ENCRYPTED, (parent, field, path) -> {
            // A value counts as encrypted just by carrying the prefix, and its payload is not
            // checked here; only whether any path was collected matters.
            if (EncryptedSecret.fromString(parent.get(field).asText()).isEncrypted()) {
                encrypted.add(path);
            }
        });
        return encrypted.isEmpty();
    }

    @Override
    public EnterpriseConfig encrypt(EnterpriseConfig config, EncryptionKey key) {
        ObjectNode content = config.content();
        schemaOf(config).forEachSecret(content, SecretKind.ENCRYPTED, (parent, field, path) -> {
            String value = parent.get(field).asText();
            // Skipping values that already carry the prefix keeps them from being wrapped a second
            // time.
            if (!EncryptedSecret.fromString(value).isEncrypted()) {
                parent.put(field, EncryptedSecret.encrypted(encryptValue(key, value)).asString());
            }
        });
        return new EnterpriseConfig(config.version(), content);
    }

    @Override
    public DecryptionResult<EnterpriseConfig, DecryptionFailure> decrypt(EnterpriseConfig config, EncryptionKey key) {
        ObjectNode content = config.content();
        List<String> failed = new ArrayList<>();
        schemaOf(config).forEachSecret(content, SecretKind.ENCRYPTED, (parent, field, path) -> {
            EncryptedSecret secret = EncryptedSecret.fromString(parent.get(field).asText());
            if (secret.isEncrypted()) {
                Optional<String> decrypted = decryptValue(key, secret.aes256());
                if (decrypted.isPresent()) {
                    parent.put(field, decrypted.get());
                } else {
                    // A field that fails keeps its encrypted text and only its dotted path is
                    // recorded; the walk goes on, so every failing field is reported.
                    failed.add(path);
                }
            }
        });
        // On any failure the partly decrypted copy is dropped and only the paths are returned.
        return failed.isEmpty()
            ? DecryptionResult.success(new EnterpriseConfig(config.version(), content))
            : DecryptionResult.failure(new DecryptionFailure(failed));
    }

    private ConfigSchema schemaOf(EnterpriseConfig config) {
        // Throws NoSuchElementException when no schema exists for the config's version.
        return modelFactory.findSchema(config.version()).orElseThrow();
    }
}
