package com.torronix.enterprise.util.secret;

/**
 * Secrets are held as characters and turned into a String only where one is sent.
 */
public final class Secrets {

    private Secrets() {
    }

    public static String plainText(char[] secret) {
        return secret == null ? null : new String(secret);
    }
}
