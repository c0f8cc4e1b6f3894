/*
 * Records, per test class and test name, whether a test has failed and whether it has passed
 * since, and tells the caller which outcomes to act on. Each failure is recorded and reported. A
 * success is reported only when it is the first one after a recorded failure, so a fail-then-pass
 * sequence is reported once per test.
 */
package com.torronix.scan.plugin.internal.testreporting;

import com.torronix.scan.plugin.internal.store.ValueStore;
import com.torronix.scan.plugin.internal.store.ValueStores;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

public class FlakyTestTracker<T extends TestDescriptorLike> {

    protected final ValueStore<TestDescriptorLike> valueStore = ValueStores.create();

    /**
     * Maps class name, then test name, to the test's state. Only failures add entries, so an empty
     * map means no failure has been seen yet and every success returns false early.
     */
    protected final Map<String, Map<String, FailureState>> outcomesByClassAndName = new HashMap<>();

    protected final long outputProducerId;

    public enum Outcome {
        SUCCESS,
        FAILURE,
        SKIPPED
    }

    private enum FailureState {
        FAILED, FIRST_SUCCESS_AFTER_FAILURE, SUBSEQUENT_SUCCESS_AFTER_FAILURE
    }

    public FlakyTestTracker(long outputProducerId) {
        this.outputProducerId = outputProducerId;
    }

    // Returns true for a failure and for the first success of a test that failed before.
    protected boolean recordOutcome(T testDescriptor, Outcome outcome) {
        String className = testDescriptor.className();
        String name = testDescriptor.name();
        if (outcome == Outcome.SUCCESS && className != null && name != null) {
            if (outcomesByClassAndName.isEmpty()) {
                return false;
            }

            Map<String, FailureState> namesAndOutcomes = outcomesByClassAndName.get(className);
            if (namesAndOutcomes == null) {
                return false;
            }

            // computeIfPresent leaves unknown names untouched and returns null, which gives false.
            // For example, fail, pass, pass moves the state FAILED, then
            // FIRST_SUCCESS_AFTER_FAILURE (true), then SUBSEQUENT_SUCCESS_AFTER_FAILURE (false).
            FailureState computed = namesAndOutcomes.computeIfPresent(name,
                (BiFunction<String, FailureState, FailureState> & Serializable) (key, oldValue) -> oldValue == FailureState.FAILED ? FailureState.FIRST_SUCCESS_AFTER_FAILURE : FailureState.SUBSEQUENT_SUCCESS_AFTER_FAILURE);
            return computed == FailureState.FIRST_SUCCESS_AFTER_FAILURE;
        } else if (outcome == Outcome.FAILURE) {
            // A null class name or test name is stored under a null key, which HashMap accepts. A
            // later failure of the same test leaves a success state in place, so fail, pass, fail,
            // pass returns true, true, true, false.
            outcomesByClassAndName.computeIfAbsent(className, (Function<String, Map<String, FailureState>> & Serializable) key -> new HashMap<>())
                .compute(name, (BiFunction<String, FailureState, FailureState> & Serializable) (key, oldValue) -> oldValue == null ? FailureState.FAILED : oldValue); // keep the existing state when the same test fails again during the session
            return true;
        } else {
            // SKIPPED outcomes end here, and so do successes whose class name or test name is
            // null. Neither case touches the map.
            return false;
        }
    }

}
