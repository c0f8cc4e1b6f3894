/*
 * Immutable record of how a session ended: when, which session, with what status and over how many
 * partitions; the session summary is read through from the session.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testacceleration.client.model.TestSession;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.SessionSummary;

import java.time.Instant;

import org.immutables.value.Value;

@Value.Immutable
public interface ExecutionOutcome {

    static ExecutionOutcome create(Instant timestamp, TestSession session, Status status, int numPartitions) {
        return ImmutableExecutionOutcome.of(
                timestamp,
                session,
                status,
                numPartitions);
    }

    Instant getTimestamp();
    TestSession getSession();
    Status getStatus();
    int getNumPartitions();

    default SessionSummary getSessionSummary() {
        return getSession().getSummary();
    }

    /**
     * Only these four end states exist, from a complete run to an error.
     */
    enum Status { COMPLETE, INCOMPLETE, CANCELLED, ERROR }
}
