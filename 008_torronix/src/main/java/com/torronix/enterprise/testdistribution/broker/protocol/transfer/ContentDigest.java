/*
 * Pairs a hash algorithm name with raw digest bytes and renders them as Base64 text, either for
 * debugging or in the algorithm=:base64: form that DIGEST_PATTERN matches. Instances are created
 * through of, which upper-cases the name and rejects algorithms absent from the JVM's registered
 * MessageDigest set.
 */
package com.torronix.enterprise.testdistribution.broker.protocol.transfer;

import com.torronix.enterprise.java.BuildOperationIds;

import java.io.Serializable;
import java.security.Security;
import java.util.Base64;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

public class ContentDigest {

    private static final Pattern DIGEST_PATTERN = Pattern.compile("(?<algorithm>[\\w/-]+)=:(?<digest>[A-Za-z\\d+/]++={0,2}):");
    /**
     * Read once at class load from the installed security providers, so providers added later are
     * not seen.
     */
    private static final Set<String> ALGORITHMS = Security.getAlgorithms("MessageDigest");
    private final String algorithm;
    private final byte[] digest;

    private ContentDigest(String algorithm, byte[] digest) {
        this.algorithm = algorithm;
        this.digest = digest;
    }

    public static ContentDigest of(String algorithm, byte[] digest) {
        ContentDigest contentDigest = build(algorithm, digest);
        BuildOperationIds.checkArgument(contentDigest.isSupported(), (Callable<Object> & Serializable) () -> "Algorithm '" + contentDigest.algorithm + "' is not supported");
        return contentDigest;
    }

    private static ContentDigest build(String algorithm, byte[] digest) {
        // Locale.ROOT keeps upper-casing stable in locales such as Turkish. Example: sha-256
        // becomes SHA-256, so either spelling passes isSupported.
        String upperCase = algorithm.toUpperCase(Locale.ROOT);
        return new ContentDigest(upperCase, digest);
    }

    public boolean isSupported() {
        return ALGORITHMS.contains(algorithm);
    }

    @Override
    public String toString() {
        return "ContentDigest{" +
            "algorithm='" + algorithm + '\'' +
            ", digest=" + encodeDigest() +
            '}';
    }

    public String toDigestString() {
        // Example: a SHA-256 digest renders as sha-256=:, then the Base64 of its bytes, then a
        // closing colon, with the name lower-cased again.
        return String.format("%s=:%s:", algorithm.toLowerCase(Locale.ROOT), encodeDigest());
    }

    private String encodeDigest() {
        return Base64.getEncoder().encodeToString(digest);
    }

}
