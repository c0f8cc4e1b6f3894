/*
 * Carries one of three outcomes of provisioning an access key, each made by its own factory so
 * that the fields that do not apply stay null. Callers tell the outcomes apart by which fields are
 * set: a key means provisioned, a failure means the request broke, and neither means rejected.
 */
package com.torronix.scan.agent.keyprovision;

import com.torronix.nullability.Nullable;
import com.torronix.scan.client.http.result.RequestFailure;

/**
 * The outcome of a key provisioning: the key with the server's message, a rejection with its
 * message, or a failed request.
 */
public final class KeyProvisioningResult {

    @Nullable
    public final String accessKey;
    @Nullable
    public final String message;
    @Nullable
    public final RequestFailure failure;

    /**
     * Private so that only the three factories below set the fields, and no instance mixes a key
     * with a failure.
     */
    private KeyProvisioningResult(@Nullable String accessKey, @Nullable String message, @Nullable RequestFailure failure) {
        this.accessKey = accessKey;
        this.message = message;
        this.failure = failure;
    }

    public static KeyProvisioningResult provisioned(String accessKey, @Nullable String message) {
        return new KeyProvisioningResult(accessKey, message, null);
    }

    public static KeyProvisioningResult rejected(@Nullable String message) {
        return new KeyProvisioningResult(null, message, null);
    }

    public static KeyProvisioningResult failed(RequestFailure failure) {
        return new KeyProvisioningResult(null, null, failure);
    }
}
