package com.torronix.security.hashing;

import com.google.common.hash.HashFunction;
import com.google.common.hash.Hasher;
import com.torronix.security.memory.Wiper;

/**
 * A hasher that hashes the salt followed by the secret with a Guava hash function.
 */
public abstract class HashFunctionHasher<T extends HashFunctionHasher<T>> implements SaltedHash.Hasher<T> {

    private final HashFunction hashFunction;

    protected HashFunctionHasher(HashFunction hashFunction) {
        this.hashFunction = hashFunction;
    }

    private byte[] hash(byte[] salt, byte[] secret) {
        Hasher hasher = hashFunction.newHasher();
        hasher.putBytes(salt);
        hasher.putBytes(secret);
        return hasher.hash().asBytes();
    }

    /**
     * Leaves both arrays as they are; the result holds a copy of the salt.
     */
    @Override
    public SaltedHash<T> hashWithSalt(byte[] salt, byte[] secret) {
        return new SaltedHash<>(self(), salt.clone(), hash(salt, secret));
    }

    /**
     * The result holds the given salt array, and the secret is wiped once hashed.
     */
    @Override
    public SaltedHash<T> hashWithSaltInPlace(byte[] salt, byte[] secret) {
        try {
            return new SaltedHash<>(self(), salt, hash(salt, secret));
        } finally {
            Wiper.wipeBytes(secret);
        }
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }
}
