package com.torronix.security.secretkey;

/**
 * The stored form of an access key's secret: its salt and its hash.
 */
public final class SecretKeyHashedSecret {

    public final byte[] salt;
    public final byte[] hash;

    public SecretKeyHashedSecret(byte[] salt, byte[] hash) {
        this.salt = salt;
        this.hash = hash;
    }
}
