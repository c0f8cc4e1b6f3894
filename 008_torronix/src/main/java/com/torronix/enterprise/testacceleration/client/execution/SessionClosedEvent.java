/*
 * Immutable record of a session's close, built through create. It carries when the close happened,
 * which session it was, how it ended and how many partitions ran in it.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testacceleration.client.agent.SessionInfo;

import java.time.Instant;

/**
 * A session closed: how it ended and how many partitions it ran.
 */
public final class SessionClosedEvent {

    /**
     * How the session ended. COMPLETE, INCOMPLETE and CANCELLED have counterparts in
     * ExecutionOutcome; ERROR has none there.
     */
    public enum Outcome {
        COMPLETE, INCOMPLETE, CANCELLED, ERROR
    }

    private final Instant instant;
    private final SessionInfo session;
    private final Outcome outcome;
    /**
     * The number of partitions the session ran. It is not validated here, so any int is accepted.
     */
    private final int partitionCount;

    private SessionClosedEvent(Instant instant, SessionInfo session, Outcome outcome, int partitionCount) {
        this.instant = instant;
        this.session = session;
        this.outcome = outcome;
        this.partitionCount = partitionCount;
    }

    public static SessionClosedEvent create(Instant instant, SessionInfo session, Outcome outcome, int partitionCount) {
        return new SessionClosedEvent(instant, session, outcome, partitionCount);
    }

    public Instant getInstant() {
        return instant;
    }

    public SessionInfo getSession() {
        return session;
    }

    public Outcome getOutcome() {
        return outcome;
    }

    public int getPartitionCount() {
        return partitionCount;
    }

}
