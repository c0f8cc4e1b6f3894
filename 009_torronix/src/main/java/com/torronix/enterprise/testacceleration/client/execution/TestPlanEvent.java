/*
 * Immutable event reporting the result of test plan discovery at a given time: ofPlans sets the
 * plans and leaves the error null, and ofError does the reverse, so readers check which of the two
 * nullable fields is set.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testdistribution.launcher.protocol.message.MessageCodec;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestPlans;

import java.time.Instant;

import javax.annotation.Nullable;

import org.immutables.value.Value;

@Value.Immutable
public interface TestPlanEvent {

    static TestPlanEvent ofPlans(Instant timestamp, TestPlans testPlans) {
        return ImmutableTestPlanEvent.of(timestamp, testPlans, null);
    }

    static TestPlanEvent ofError(Instant timestamp, MessageCodec error) {
        return ImmutableTestPlanEvent.of(timestamp, null, error);
    }

    Instant getTimestamp();

    @Nullable
    TestPlans getTestPlans();

    @Nullable
    MessageCodec getError();
}
