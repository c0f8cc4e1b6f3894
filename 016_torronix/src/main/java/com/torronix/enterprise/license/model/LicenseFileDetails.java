/*
 * Holds the parsed fields of a license; ids are wrapped in Id, and customerId may be absent.
 */
package com.torronix.enterprise.license.model;

import java.time.Instant;
import java.util.List;
import java.util.Optional;

/**
 * The fields of a license file.
 */
public record LicenseFileDetails(
    Id signingKeyId,
    Id id,
    Optional<Id> customerId,
    String issuedTo,
    Instant issuedAt,
    Instant expiresAt,
    List<String> entitlements
) {

    public record Id(String value) {
        public String asString() {
            return value;
        }
    }

    /**
     * Joins the entitlements with ", ": ["a", "b"] gives "a, b", and an empty list gives an empty
     * string.
     */
    public String entitlementsAsString() {
        return String.join(", ", entitlements);
    }
}
