package com.torronix.enterprise.config.model.encryption;

import com.torronix.enterprise.config.model.model.EnterpriseConfig;
import com.torronix.enterprise.java.result.DecryptionResult;

import java.util.List;
import java.util.Optional;

/**
 * Encryption of the secret values of a config file.
 */
public interface ConfigEncryption {

    /**
     * The Base64 payload of the encrypted value.
     */
    String encryptValue(EncryptionKey key, String value);

    /**
     * The decrypted value, or empty if the payload was not encrypted with the key.
     */
    Optional<String> decryptValue(EncryptionKey key, String aes256);

    /**
     * Whether no secret of the config is encrypted.
     */
    boolean isPlaintext(EnterpriseConfig config);

    EnterpriseConfig encrypt(EnterpriseConfig config, EncryptionKey key);

    DecryptionResult<EnterpriseConfig, DecryptionFailure> decrypt(EnterpriseConfig config, EncryptionKey key);

    /**
     * The fields that could not be decrypted.
     */
    record DecryptionFailure(List<String> fieldDescriptions) {
    }
}
