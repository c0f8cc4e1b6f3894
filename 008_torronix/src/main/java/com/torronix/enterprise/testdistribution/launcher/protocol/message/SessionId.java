/*
 * Wraps the number of a client session as an immutable value. It compares and hashes by that
 * number. The codec stores only the int, as a var-int.
 */
package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import com.torronix.enterprise.testdistribution.common.protocol.Codec;

/**
 * A session of the client with one test executor, numbered by the client; discovery uses a session of
 * its own.
 */
public final class SessionId {

    /**
     * With optimizePositive true, small session numbers take a single byte.
     */
    public static final Codec<SessionId> INSTANCE = Codec.of(SessionId.class, (codecs, output, id) -> output.writeVarInt(id.value, true), (codecs, input) -> new SessionId(input.readVarInt(true)));

    /**
     * Because equality is by value, SessionId.of(0) equals this constant.
     */
    public static final SessionId DISCOVERY_SESSION_ID = new SessionId(0);

    private final int value;

    private SessionId(int value) {
        this.value = value;
    }

    public static SessionId of(int value) {
        return new SessionId(value);
    }

    public int getValue() {
        return value;
    }

    /**
     * Two ids are equal when their numbers match, and hashCode returns that number, so the two
     * stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof SessionId && ((SessionId) o).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return "session " + value;
    }

}
