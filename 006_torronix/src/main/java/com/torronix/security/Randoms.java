/*
 * Supplies two random sources: one SecureRandom shared by all callers for the life of the class,
 * and the calling thread's ThreadLocalRandom. The byte and long helpers draw from one source or
 * the other.
 */
package com.torronix.security;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.security.SecureRandom;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public class Randoms {

    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    public static Random secureRandom() {
        return SECURE_RANDOM;
    }

    @SuppressFBWarnings(value = "SECPR", justification = "Usages of this method are not meant for cryptographic purposes")
    public static ThreadLocalRandom threadLocalRandom() {
        // The returned instance belongs to the calling thread and should not be handed to other
        // threads.
        return java.util.concurrent.ThreadLocalRandom.current();
    }

    @SuppressWarnings("SameParameterValue")
    private static byte[] newRandomBytes(Random random, int num) {
        // num sets the array length: zero gives an empty array, and a negative value throws
        // NegativeArraySizeException.
        byte[] bytes = new byte[num];
        random.nextBytes(bytes);
        return bytes;
    }

    public static byte[] secureBytes(int num) {
        return newRandomBytes(secureRandom(), num);
    }

    public static byte[] threadLocalBytes(int num) {
        return newRandomBytes(threadLocalRandom(), num);
    }

    public static long secureLong() {
        return secureRandom().nextLong();
    }

}
