/*
 * Immutable value that holds, for each test plan key from TestPlanRegistry, the list of test
 * restrictions that apply to it, built through create from a timestamp and that map.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestRestriction;

import java.time.Instant;
import java.util.List;
import java.util.Map;

import org.immutables.value.Value;

@Value.Immutable
public interface PlanRestrictions {

    static PlanRestrictions create(Instant timestamp, Map<TestPlanRegistry.TestPlanKey, List<TestRestriction>> testPlanRestrictions) {
        return ImmutablePlanRestrictions.of(timestamp, testPlanRestrictions);
    }

    Map<TestPlanRegistry.TestPlanKey, List<TestRestriction>> getRestrictions();
}
