/*
 * Atomic counter that hands out session ids. Because incrementAndGet is atomic, concurrent callers
 * get distinct ids; the first id is 1, which leaves 0 unused here.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testdistribution.launcher.protocol.message.SessionId;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Numbers the sessions of a client 1, 2, 3, …; 0 is discovery's.
 */
final class SessionIdProvider {

    private final AtomicInteger lastId = new AtomicInteger();

    SessionId nextSessionId() {
        return SessionId.of(lastId.incrementAndGet());
    }

}
