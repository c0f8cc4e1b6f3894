package com.torronix.enterprise.license.key;

import java.security.PublicKey;
import java.util.Optional;

/**
 * The signing keys of released licenses. They are the product maker's and are not part of this
 * code base, so this source knows no key: every license signature checked with it is refused.
 */
public final class DefaultSigningKeySource implements SigningKeySource {

    @Override
    public Optional<PublicKey> find(String keyId) {
        return Optional.empty();
    }
}
