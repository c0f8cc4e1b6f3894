/*
 * Gathers failures from concurrent work and later merges them into one TestAccelerationException.
 * All methods synchronize on the instance.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.java.c.ThrowableUtils;
import com.torronix.enterprise.testacceleration.client.api.TestAccelerationException;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.ThreadSafe;

@ThreadSafe
class FailureCollector {

    /**
     * The LinkedHashSet drops repeated identical throwables and keeps arrival order, so the first
     * failure added becomes the primary one.
     */
    @GuardedBy("this")
    private final Set<Throwable> failures = new LinkedHashSet<>();

    synchronized void addFailure(Throwable failure) {
        failures.add(ThrowableUtils.unwrapCompletion(failure));
    }

    /**
     * The first failure is wrapped and the rest attach as suppressed. The set is not cleared, so
     * calling again wraps the same failures anew.
     */
    synchronized Optional<TestAccelerationException> takeFailure() {
        if (failures.isEmpty()) {
            return Optional.empty();
        }
        Iterator<Throwable> iterator = failures.iterator();
        TestAccelerationException failure = TestAccelerationException.wrap(iterator.next());
        iterator.forEachRemaining(failure::addSuppressed);
        return Optional.of(failure);
    }

    synchronized boolean hasNoFailures() {
        return failures.isEmpty();
    }

}
