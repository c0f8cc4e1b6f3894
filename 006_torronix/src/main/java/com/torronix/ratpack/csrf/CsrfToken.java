/*
 * Session-stored CSRF token holding a unique id and its expiry, written by hand as the id's
 * encoded string then the expiry in epoch milliseconds, and read back in that order.
 */
package com.torronix.ratpack.csrf;

import com.torronix.obfuscation.KeepName;
import com.torronix.ratpack.uniqueid.UniqueId;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.time.Instant;

@KeepName
public final class CsrfToken implements Externalizable {
    public UniqueId value;
    public Instant expiresAt;

    /**
     * Externalizable needs this public no-argument constructor to rebuild the token before
     * readExternal.
     */
    public CsrfToken() {
        // Required by Externalizable
    }

    CsrfToken(UniqueId value, Instant expiresAt) {
        this.value = value;
        this.expiresAt = expiresAt;
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeUTF(this.value.getEncoded());
        // toEpochMilli drops sub-millisecond precision, so a token read back may expire up to a
        // millisecond earlier.
        out.writeLong(this.expiresAt.toEpochMilli());
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException {
        this.value = UniqueId.parse(in.readUTF());
        this.expiresAt = Instant.ofEpochMilli(in.readLong());
    }
}
