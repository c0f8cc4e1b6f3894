/*
 * Immutable JSON value that tells a distribution user why they were rejected, holding a reason
 * name and a message; create builds one from the Reason enum, and Reason.tryParse maps a received
 * reason string back to the enum.
 */
package com.torronix.enterprise.testdistribution.broker.protocol.rejection;

import com.torronix.obfuscation.KeepProperties;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Arrays;

import org.immutables.value.Value;

@KeepProperties
@JsonSerialize(as = ImmutableUserRejection.class)
@JsonDeserialize(as = ImmutableUserRejection.class)
@Value.Immutable
@Value.Style(allParameters = true)
public interface UserRejection {

    String CONTENT_TYPE = "application/vnd.gradle.distribution-user-rejection+json";

    static UserRejection create(Reason reason, String message) {
        // The reason is stored as the enum constant's name, so the JSON carries plain strings and
        // a reason that tryParse does not know still deserializes.
        return ImmutableUserRejection.of(reason.name(), message);
    }

    String getReason();
    String getMessage();

    enum Reason {
        ENTITLEMENT_MISSING,
        AUTHENTICATION_REQUIRED,
        KEY_REJECTED,
        PERMISSION_DENIED,
        PROJECT_ACCESS_DENIED,
        PROJECT_ACCESS_REQUIRED,
        INVALID_PROJECT_ID;

        /**
         * Returns null rather than throwing when the string matches no constant, including a null
         * input.
         */
        public static Reason tryParse(String reason) {
            return Arrays.stream(Reason.values())
                .filter(reasonV -> reasonV.name().equals(reason))
                .findFirst()
                .orElse(null);
        }
    }
}
