package com.torronix.enterprise.license.key;

import java.security.PublicKey;
import java.util.Optional;

/**
 * The public keys that license signatures are checked with, by key id.
 */
public interface SigningKeySource {

    Optional<PublicKey> find(String keyId);
}
