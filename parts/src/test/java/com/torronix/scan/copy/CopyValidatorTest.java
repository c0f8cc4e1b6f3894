/*
 * Checks the endpoint validation applied to each server API. The requested version must lie within
 * the endpoint's minimum and maximum, and an endpoint that does not allow anonymous use needs an
 * access key.
 */
package com.torronix.scan.copy;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torronix.enterprise.model.Models;
import com.torronix.scan.copy.rpc.ScanCopyVersionInfo_1.EndpointInfo;

import java.net.URI;

import org.junit.jupiter.api.Test;

class CopyValidatorTest {

    private static final URI SERVER = URI.create("https://scans.example");

    @Test
    void acceptsVersionsWithinBothBoundsAndRefusesOthers() {
        // Versions 2 and 3 lie inside [2, 3] and pass; 1 and 4 fall just outside on either side
        // and throw.
        EndpointInfo info = info(2, 3, true);

        assertDoesNotThrow(() -> CopyValidator.validateEndpoint(SERVER, "list", info, 2, false));
        assertDoesNotThrow(() -> CopyValidator.validateEndpoint(SERVER, "list", info, 3, false));
        // The toString form starts with "Error: " and then names the API, the refused version and
        // the server.
        assertEquals("Error: Build scan list API version 1 is not supported by https://scans.example",
            assertThrows(CopyValidator.ValidationException.class, () -> CopyValidator.validateEndpoint(SERVER, "list", info, 1, false)).toString());
        assertThrows(CopyValidator.ValidationException.class, () -> CopyValidator.validateEndpoint(SERVER, "list", info, 4, false));
    }

    @Test
    void requiresAnAccessKeyOnlyWhereAnonymousUseIsNotAllowed() {
        // The last argument says whether a key is held. With true the endpoint that refuses
        // anonymous use passes; with false it throws.
        assertDoesNotThrow(() -> CopyValidator.validateEndpoint(SERVER, "copy in", info(1, 1, false), 1, true));
        assertEquals("Build scan copy in API at https://scans.example requires an access key",
            assertThrows(CopyValidator.ValidationException.class, () -> CopyValidator.validateEndpoint(SERVER, "copy in", info(1, 1, false), 1, false)).getMessage());
    }

    private static EndpointInfo info(int min, int max, boolean anonymousAllowed) {
        return Models.build(EndpointInfo.class, b -> b.setMinVersion(min).setMaxVersion(max).setAnonymousAllowed(anonymousAllowed));
    }
}
