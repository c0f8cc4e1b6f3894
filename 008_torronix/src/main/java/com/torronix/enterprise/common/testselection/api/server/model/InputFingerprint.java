/*
 * Wraps a byte array with value semantics: equal bytes give equal fingerprints and equal hash
 * codes, so a fingerprint works as a map key. Jackson reads and writes it as a bare byte array
 * through of and getBytes.
 */
package com.torronix.enterprise.common.testselection.api.server.model;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

/**
 * A fingerprint of a test target's inputs; coverage is kept and asked for per fingerprint.
 */
public final class InputFingerprint {

    private final byte[] bytes;

    private InputFingerprint(byte[] bytes) {
        // Copied on the way in, as getBytes copies on the way out, so no caller can change the
        // bytes, and so the hash, of an existing fingerprint.
        this.bytes = bytes.clone();
    }

    @JsonCreator
    public static InputFingerprint of(byte[] bytes) {
        return new InputFingerprint(bytes);
    }

    @JsonValue
    public byte[] getBytes() {
        return bytes.clone();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof InputFingerprint && Arrays.equals(((InputFingerprint) o).bytes, bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }
}
