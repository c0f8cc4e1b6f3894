/*
 * Checks one advertised server endpoint against the API version this tool speaks and against
 * whether an access key was supplied. It throws ValidationException on a version mismatch or when
 * an anonymous caller is refused.
 */
package com.torronix.scan.copy;

import com.torronix.scan.copy.rpc.ScanCopyVersionInfo_1;

import java.net.URI;

final class CopyValidator {
    static void validateEndpoint(URI server, String endpointDesc, ScanCopyVersionInfo_1.EndpointInfo endpointInfo, int supportedVersion, boolean hasAccessKey) {
        // A version is accepted when min ≤ version ≤ max. For example, a range of 1 to 3 accepts
        // version 1, and a range of 2 to 3 rejects it.
        if (endpointInfo.getMinVersion() > supportedVersion || endpointInfo.getMaxVersion() < supportedVersion) {
            throw new ValidationException("Build scan " + endpointDesc + " API version " + supportedVersion + " is not supported by " + server);
        }

        // A missing access key is acceptable only if the endpoint allows anonymous use.
        if (!hasAccessKey && !endpointInfo.isAnonymousAllowed()) {
            throw new ValidationException("Build scan " + endpointDesc + " API at " + server + " requires an access key");
        }
    }

    /**
     * Skipping the stack trace, together with the toString prefix, makes the exception print as a
     * short user-facing message.
     */
    static class ValidationException extends RuntimeException {
        ValidationException(String message) {
            super(message);
        }

        @Override
        public String toString() {
            return "Error: " + getMessage();
        }

        @Override
        public synchronized Throwable fillInStackTrace() {
            // No stack trace is captured
            return this;
        }
    }
}
