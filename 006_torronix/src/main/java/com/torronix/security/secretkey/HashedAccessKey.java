package com.torronix.security.secretkey;

/**
 * An access key as stored: its id in the clear and its hashed secret.
 */
public final class HashedAccessKey {

    public final String id;
    public final SecretKeyHashedSecret hashedSecret;

    public HashedAccessKey(String id, SecretKeyHashedSecret hashedSecret) {
        this.id = id;
        this.hashedSecret = hashedSecret;
    }
}
