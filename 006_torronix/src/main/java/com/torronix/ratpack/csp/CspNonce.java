/*
 * Wraps a generated unique id as a CSP nonce; create stores the new nonce in the current Ratpack
 * execution, so it needs an execution thread, and later lookups by type find it there.
 */
package com.torronix.ratpack.csp;

import com.google.common.annotations.VisibleForTesting;
import com.torronix.ratpack.uniqueid.UniqueId;

import ratpack.exec.Execution;

@VisibleForTesting
public final class CspNonce {
    private final UniqueId token;

    private CspNonce(UniqueId value) {
        this.token = value;
    }

    @VisibleForTesting
    public static CspNonce create() {
        CspNonce nonce = new CspNonce(UniqueId.generateAlt());
        Execution.current().add(nonce);
        return nonce;
    }

    public String asString() {
        return token.getEncoded();
    }
}
