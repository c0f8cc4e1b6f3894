/*
 * Pools sessions opened on test executors and lends them to callers that run partitions. A
 * background thread takes executors from TestExecutorQueue, wraps each in a PooledSession and
 * registers it. When the session's open future completes, it is offered back to the idle deque.
 * acquire hands out an idle session that passes a predicate, and release returns it. A session
 * that is not OPEN, or whose executor has stopped, is closed instead of reused. Closing publishes
 * events, unregisters the session and, depending on the outcome, reports its partitions complete
 * and returns its executor, or reschedules its partitions through PartitionQueue. A tracker
 * listener stops the pool, and close then closes every registered session and waits until none
 * remain.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.java.c.ThrowableUtils;
import com.torronix.enterprise.java.format.DurationFormatter;
import com.torronix.enterprise.testacceleration.client.agent.AgentDescriptor;
import com.torronix.enterprise.testacceleration.client.agent.SessionInfo;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorListener;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorSubscription;
import com.torronix.enterprise.testacceleration.client.executor.TestExecutor;
import com.torronix.enterprise.testacceleration.client.executor.TestPartition;
import com.torronix.enterprise.testacceleration.client.executor.TimeoutExceededException;
import com.torronix.enterprise.testacceleration.client.executor.event.TestPartitionEvent;
import com.torronix.enterprise.testacceleration.client.output.CoverageOutputHandler;
import com.torronix.enterprise.testdistribution.launcher.SessionListener;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.SessionId;
import com.torronix.scan.plugin.internal.resourceusage.capture.ExecutorFactory;

import java.io.Serializable;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.ToIntFunction;

import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.ThreadSafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ThreadSafe
public class TestSessionPool implements AutoCloseable {

    private static final Logger LOG = LoggerFactory.getLogger(TestSessionPool.class);

    /**
     * One lock guards the idle deque and the registry. sessionReturned wakes threads in acquire,
     * and allSessionsClosed wakes the waiting part of close.
     */
    private final Lock lock = new ReentrantLock();
    private final Condition sessionReturned = lock.newCondition();
    private final Condition allSessionsClosed = lock.newCondition();

    /**
     * A single thread runs runPool. stopPool interrupts it with shutdownNow.
     */
    private final ExecutorService executor = ExecutorFactory.newSingleThread("TestSessionPool");
    private final PartitionQueue partitionQueue;
    private final TestExecutorQueue executorQueue;
    private final ProgressTracker progressTracker;
    private final CoverageOutputHandler outputHandler;
    private final ExecutionEventListener listener;
    private final Clock clock;

    @GuardedBy("lock")
    private final Deque<PooledSession> idleSessions;
    @GuardedBy("lock")
    private final Map<SessionId, PooledSession> sessionsById = new HashMap<>();
    private final SessionIdProvider sessionIdProvider;

    TestSessionPool(
        PartitionQueue testPartitionQueue,
        TestExecutorQueue testExecutorQueue,
        ProgressTracker progressTracker,
        CoverageOutputHandler outputHandler,
        SessionIdProvider sessionIdProvider,
        ExecutionEventListener listener,
        Clock clock
    ) {
        this.partitionQueue = testPartitionQueue;
        this.executorQueue = testExecutorQueue;
        this.progressTracker = progressTracker.addListener((ProgressTracker.ProgressListener & Serializable) this::stopPool);
        this.outputHandler = outputHandler;
        this.sessionIdProvider = sessionIdProvider;
        this.listener = listener;
        this.clock = clock;
        // Sized from the pool size as a capacity hint only; shrinkIdle enforces the actual limit.
        this.idleSessions = new ArrayDeque<>(progressTracker.getPoolSize());
        // The pool starts consuming executors as soon as it is constructed.
        executor.submit((Runnable & Serializable) () -> runPool(testExecutorQueue, progressTracker));
    }

    private void runPool(TestExecutorQueue testExecutorQueue, ProgressTracker progressTracker) {
        try {
            Optional<TestExecutor> executor;
            // The loop ends when take returns empty.
            while ((executor = testExecutorQueue.take()).isPresent()) {
                try {
                    PooledSession session = new PooledSession(executor.get(), clock.instant());
                    // The session is registered before onOpened, so a close triggered from the
                    // open callback finds it when unregistering.
                    register(session);
                    session.onOpened();
                } catch (Exception e) {
                    progressTracker.reportFailure(e);
                }
            }
        } catch (InterruptedException ignored) {
            // expected when we're closing down
        }
    }

    Optional<TestSession> acquire(Duration waitTimeout, ExecutorSubscription executorSubscription, Predicate<TestSession> sessionPredicate) throws InterruptedException {
        lock.lock();
        try {
            while (true) {
                while (idleSessions.isEmpty() && !progressTracker.isFinished()) {
                    // A timed-out wait only triggers the fallback and timeout checks. The loop
                    // keeps waiting until a session returns or the tracker is finished.
                    if (!sessionReturned.await(waitTimeout.toMillis(), TimeUnit.MILLISECONDS)) {
                        if (executorSubscription.fallbackToLocal()) {
                            LOG.info("No matching primary executors found, falling back to local executors.");
                        }
                        if (!executorSubscription.canKeepWaiting()) {
                            TimeoutExceededException timeout = new TimeoutExceededException(String.format(
                                "Wait timeout (%s) exceeded while waiting for test executors to report ready",
                                DurationFormatter.format(waitTimeout)
                            ));
                            progressTracker.reportFailure(timeout);
                        }
                    }
                }
                // A finished tracker wins over any idle session; stopPool also clears the deque
                // and signals.
                if (progressTracker.isFinished()) {
                    return Optional.empty();
                }

                PooledSession session = idleSessions.removeFirst();
                // A stopped or rejected session is closed, not put back, and the loop tries the
                // next idle session or waits again.
                if (session.testExecutor.isStopped() || !sessionPredicate.test(session)) {
                    session.closeSession();
                    session = null;
                }
                if (session != null) {
                    LOG.trace("Taken: {}", session.sessionInfo);
                    return Optional.of(session);
                }
            }
        } finally {
            lock.unlock();
        }
    }

    void release(TestSession session) {
        returnSession((PooledSession) session);
    }

    private void returnSession(PooledSession session) {
        LOG.trace("Offered: {}", session.sessionInfo);
        lock.lock();
        try {
            // Sessions still opening, errored, incomplete or cancelled, or with a stopped
            // executor, are closed here rather than pooled.
            if (progressTracker.isFinished() || session.cannotBeReturned()) {
                session.closeSession();
            } else {
                idleSessions.addLast(session);
                // The lock is reentrant, so shrinkIdle can lock again while this method holds it.
                // With a pool size of 2 and now 3 idle sessions, the session just added is removed
                // and closed.
                shrinkIdle();
                // No waiter is woken if shrinkIdle removed the only idle session.
                if (!idleSessions.isEmpty()) {
                    sessionReturned.signalAll();
                }
            }
        } finally {
            lock.unlock();
        }
    }

    private void register(PooledSession session) {
        lock.lock();
        try {
            LOG.trace("Adding session to {}: {}", this, session.sessionInfo);
            sessionsById.put(session.sessionInfo.getSessionId(), session);
        } finally {
            lock.unlock();
        }
    }

    private void unregister(PooledSession session) {
        lock.lock();
        try {
            LOG.trace("Removing session from {}: {}", this, session.sessionInfo);
            PooledSession removed = sessionsById.remove(session.sessionInfo.getSessionId());
            // A missing id is only logged; the count below is still checked.
            if (removed == null) {
                LOG.error("Failed to remove session from {}: {}", this, session.sessionInfo);
            }
            int size = sessionsById.size();
            LOG.trace("Remaining sessions in {}: {}", this, size);
            // Reaching zero releases awaitSessionsClosed in close.
            if (size == 0) {
                allSessionsClosed.signalAll();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Removes at most one session per call. The removed session is closed after the lock is
     * released, unless a caller still holds it.
     */
    private void shrinkIdle() {
        PooledSession excess = null;
        lock.lock();
        try {
            int poolSize = progressTracker.getPoolSize();
            if (idleSessions.size() > poolSize) {
                LOG.trace("Shrinking pool to size {} from {}", poolSize, idleSessions.size());
                excess = idleSessions.removeLast();
            }
        } finally {
            lock.unlock();
        }
        if (excess != null) {
            excess.closeSession();
        }
    }

    private void stopPool() {
        lock.lock();
        try {
            // Cleared sessions are not closed here. They stay in sessionsById, so close still
            // closes them.
            idleSessions.clear();
            // Wakes acquire callers so they see the finished tracker and return empty.
            sessionReturned.signalAll();
            if (!executor.isShutdown()) {
                LOG.trace("Shutting down {}", this);
                executor.shutdownNow();
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void close() {
        LOG.trace("Closing {}", this);
        stopPool();
        // first stop executor so that it can't create any new sessions during close
        awaitExecutorTermination();
        // A copy is taken under the lock because closing ends in unregister, which changes the
        // map.
        snapshotSessions().forEach((Consumer<PooledSession> & Serializable) PooledSession::closeSession);
        awaitSessionsClosed();
        LOG.trace("Closed {}", this);
    }

    private void awaitExecutorTermination() {
        try {
            // After 30s the failure is only logged, and close goes on to close the sessions.
            if (!executor.awaitTermination(30, TimeUnit.SECONDS)) {
                LOG.error("Failed to terminate executor service within timeout");
            } else {
                LOG.trace("Successfully terminated executor service");
            }
        } catch (InterruptedException e) {
            // The interrupt flag is restored, and close still closes sessions and waits for them.
            Thread.currentThread().interrupt();
        }
    }

    private Collection<PooledSession> snapshotSessions() {
        lock.lock();
        try {
            return new ArrayList<>(sessionsById.values());
        } finally {
            lock.unlock();
        }
    }

    private void awaitSessionsClosed() {
        lock.lock();
        try {
            while (!sessionsById.isEmpty()) {
                LOG.trace("Waiting for all sessions to close in {}", this);
                // After one 30s timed wait, a warning lists the open ids and the wait continues
                // with no timeout, so close returns only once every session has unregistered.
                if (!allSessionsClosed.await(30, TimeUnit.SECONDS)) {
                    LOG.warn("Still waiting for open sessions to close after 30s: {}", sessionsById.keySet());
                    allSessionsClosed.await();
                }
            }
        } catch (InterruptedException e) {
            // An interrupt ends the wait with sessions possibly still registered and restores the
            // flag.
            Thread.currentThread().interrupt();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Moves from OPENING to OPEN, ERRORED or INCOMPLETE when opening completes, and then through
     * CLOSING to CLOSED. Every partition run on the session is kept for reporting, completion and
     * rescheduling.
     */
    private class PooledSession implements TestSession {

        private final AtomicReference<SessionState> state = new AtomicReference<>(SessionState.OPENING);
        /**
         * A concurrent collection, because execute adds while close and reschedule callbacks read
         * it on other threads.
         */
        private final Collection<TestPartition> partitions = new ConcurrentLinkedQueue<>();
        private final TestExecutor testExecutor;
        private final SessionInfo sessionInfo;
        private final CompletableFuture<Boolean> openFuture;
        /**
         * Ensures the partitions are rescheduled at most once, even if both the execute handler
         * and resolveState call reschedule.
         */
        private final AtomicBoolean rescheduled = new AtomicBoolean(false);
        private final Instant startTime;
        /**
         * Sum of the weights of partitions currently executing, adjusted when each starts and
         * finishes.
         */
        private final AtomicLong runningWeight = new AtomicLong();
        private volatile Instant lastUsed;

        private PooledSession(TestExecutor testExecutor, Instant startTime) {
            this.testExecutor = testExecutor;
            this.startTime = startTime;
            this.lastUsed = startTime;

            // A reusable session keeps its id and open future; otherwise a new id is issued and a
            // new session is opened.
            Optional<TestExecutor.Session> reusedSession = testExecutor.getReusableSession();
            this.sessionInfo = createSessionInfo(testExecutor, reusedSession);
            this.openFuture = openSession(reusedSession);
        }

        private SessionInfo createSessionInfo(TestExecutor testExecutor, Optional<TestExecutor.Session> reusedSession) {
            return SessionInfo.create(
                reusedSession.map((Function<TestExecutor.Session, SessionId> & Serializable) TestExecutor.Session::getSessionId)
                    .orElseGet((Supplier<SessionId> & Serializable) sessionIdProvider::nextSessionId),
                testExecutor.agentDescriptor());
        }

        private CompletableFuture<Boolean> openSession(Optional<TestExecutor.Session> reusedSession) {
            LOG.trace("Opening: {}", sessionInfo);
            listener.publishOpening(SessionEvents.create(clock.instant(), sessionInfo));
            return reusedSession
                .map((Function<TestExecutor.Session, CompletableFuture<Boolean>> & Serializable) TestExecutor.Session::getOpenFuture)
                .orElseGet((Supplier<CompletableFuture<Boolean>> & Serializable) () -> {
                    SessionListener sessionListener = (SessionListener & Serializable) event ->
                        listener.publishSession(event, sessionInfo);
                    return testExecutor.openSession(sessionInfo.getSessionId(), sessionListener);
                });
        }

        void onOpened() {
            // A failure gives ERRORED when isFatal and INCOMPLETE otherwise, and a false result
            // gives INCOMPLETE. The state changes only from OPENING, so a session already closing
            // is not returned. Once changed, returnSession pools an OPEN session and closes any
            // other.
            openFuture.handle((BiFunction<Boolean, Throwable, Object> & Serializable) (opened, failure) -> {
                SessionState newState;
                if (failure != null) {
                    newState = isFatal(failure) ? SessionState.ERRORED : SessionState.INCOMPLETE;
                } else if (!opened) {
                    newState = SessionState.INCOMPLETE;
                } else {
                    newState = SessionState.OPEN;
                }

                if (state.compareAndSet(SessionState.OPENING, newState)) {
                    if (newState == SessionState.OPEN) {
                        listener.publishOpened(SessionEvents.create(clock.instant(), sessionInfo));
                    }
                    returnSession(this);
                }

                // Fatal open failures are reported even when closing has already begun.
                if (newState == SessionState.ERRORED) {
                    progressTracker.reportFailure(failure);
                }

                return null;
            });
        }

        @Override
        public CompletableFuture<?> execute(TestPartition partition, ExecutorListener listener) {
            progressTracker.reportStarted(partition);
            partitions.add(partition);
            runningWeight.addAndGet(partition.getWeight());
            LOG.trace("Executing partition {} in {}", partition.getId(), sessionInfo);
            // The first stage updates weight and last use whatever the outcome. The handler then
            // changes state only from OPEN, so a close already in progress keeps its state. An
            // incomplete outcome reschedules the partitions, and the last stage reports anything
            // the handler threw.
            return testExecutor.execute(sessionInfo.getSessionId(), partition, listener)
                .whenComplete((BiConsumer<TestExecutor.ExecutionOutcome, Throwable> & Serializable) (outcome, failure) -> {
                    runningWeight.addAndGet(-partition.getWeight());
                    lastUsed = clock.instant();
                })
                .handle((BiFunction<TestExecutor.ExecutionOutcome, Throwable, Object> & Serializable) (outcome, failure) -> {
                    if (failure != null) {
                        state.compareAndSet(SessionState.OPEN, SessionState.ERRORED);
                        progressTracker.reportFailure(failure);
                    } else if (outcome == TestExecutor.ExecutionOutcome.INCOMPLETE) {
                        state.compareAndSet(SessionState.OPEN, SessionState.INCOMPLETE);
                        reschedule();
                    } else if (outcome == TestExecutor.ExecutionOutcome.CANCELLED) {
                        state.compareAndSet(SessionState.OPEN, SessionState.CANCELLED);
                    }
                    return null;
                })
                .whenComplete((BiConsumer<Object, Throwable> & Serializable) (o, failure) -> {
                    if (failure != null) {
                        progressTracker.reportFailure(failure);
                    }
                });
        }

        void closeSession() {
            // Only the first caller to swap in CLOSING goes on. Later or concurrent calls return,
            // so the executor session is closed once.
            if (state.get() == SessionState.CLOSED) {
                return;
            }
            SessionState andSet = state.getAndSet(SessionState.CLOSING);

            if (andSet == SessionState.CLOSING) {
                return;
            }

            // Closing waits for opening to finish, whether it succeeded or failed.
            openFuture.whenComplete((BiConsumer<Boolean, Throwable> & Serializable) (opened, failure) -> {
                try {
                    LOG.trace("Closing: {}", sessionInfo);
                    listener.publishClosing(SessionEvents.create(clock.instant(), sessionInfo));
                    this.testExecutor.closeSession(outputHandler)
                        .whenComplete((BiConsumer<Boolean, Throwable> & Serializable) (
                            closed,
                            closeFailure) -> resolveState(andSet, closed, closeFailure));
                } catch (RejectedExecutionException e) {
                    // A rejected close counts as not closed, giving INCOMPLETE unless the earlier
                    // state decides otherwise.
                    resolveState(andSet, false, null);
                }
            });

        }

        private void resolveState(SessionState previousState, Boolean closed, Throwable failure) {
            // The state becomes CLOSED before unregistering, so a repeated closeSession returns at
            // once.
            state.set(SessionState.CLOSED);
            unregister(this);
            SessionClosedEvent.Outcome outcome = resolveOutcome(previousState, closed, failure);
            listener.publishClosed(SessionClosedEvent.create(
                clock.instant(),
                sessionInfo,
                outcome, partitions.size()
            ));
            if (outcome == SessionClosedEvent.Outcome.ERROR) {
                LOG.trace("Closed with failure: {}", sessionInfo, failure);
                if (failure != null) {
                    progressTracker.reportFailure(failure);
                }
            } else if (outcome == SessionClosedEvent.Outcome.INCOMPLETE) {
                LOG.trace("Closed incomplete session: {}", sessionInfo);
                reschedule();
            } else if (outcome == SessionClosedEvent.Outcome.CANCELLED) {
                LOG.trace("Closed cancelled session: {}", sessionInfo);
            } else {
                LOG.trace("Closed successfully: {}", sessionInfo);
                // Only a complete close reports its partitions done and hands the executor back
                // for reuse, or stops it if it is marked stopped.
                progressTracker.reportCompleted(partitions);
                if (testExecutor.isStopped()) {
                    testExecutor.stop();
                } else {
                    executorQueue.returnExecutor(testExecutor);
                }
                shrinkIdle();
            }
        }

        private SessionClosedEvent.Outcome resolveOutcome(SessionState previousState, Boolean closed, Throwable failure) {
            // Precedence is cancelled, then error, then incomplete. A session that was OPEN with
            // closed true and no failure is COMPLETE, and closed false or null makes it
            // INCOMPLETE.
            if (previousState == SessionState.CANCELLED) {
                return SessionClosedEvent.Outcome.CANCELLED;
            }
            if (previousState == SessionState.ERRORED || isFatal(failure)) {
                return SessionClosedEvent.Outcome.ERROR;
            }
            if (previousState == SessionState.INCOMPLETE || !Boolean.TRUE.equals(closed)) {
                return SessionClosedEvent.Outcome.INCOMPLETE;
            }
            return SessionClosedEvent.Outcome.COMPLETE;
        }

        private boolean isFatal(Throwable failure) {
            // No failure is never fatal. An unexpected failure is always fatal, and an expected
            // one only while the tracker is still running.
            return failure != null && (!ThrowableUtils.isExpectedFailure(failure) || !progressTracker.isFinished());
        }

        private void reschedule() {
            if (rescheduled.compareAndSet(false, true)) {
                LOG.trace("Rescheduling incomplete partitions (count: {}): {}", partitions.size(), sessionInfo);
                reportPartitions();
                progressTracker.reportRescheduled(partitions);
                partitionQueue.addPartitions(partitions);
                // Asks for one executor per rescheduled partition, and at least one even when none
                // were recorded.
                executorQueue.requestExecutors(Math.max(partitions.size(), 1));
            }
        }

        boolean cannotBeReturned() {
            return (state.get() != SessionState.OPEN) || testExecutor.isStopped();
        }

        @Override
        public int totalTestCount() {
            return partitions.stream()
                .mapToInt((ToIntFunction<TestPartition> & Serializable) TestPartition::getTestCount)
                .sum();
        }

        @Override
        public boolean isRemote() {
            return testExecutor.agentDescriptor().getKind() == AgentDescriptor.Kind.REMOTE;
        }

        @Override
        public long partitionCount() {
            return partitions.size();
        }

        @Override
        public Instant getStartTime() {
            return startTime;
        }

        @Override
        public long getRunningWeight() {
            return runningWeight.get();
        }

        @Override
        public int getExecutionCount() {
            // Counts partitions the same way partitionCount does.
            return partitions.size();
        }

        /**
         * A session runs partitions until the pool closes it.
         */
        @Override
        public boolean isReusable() {
            return true;
        }

        @Override
        public Instant getLastUsed() {
            return lastUsed;
        }

        private void reportPartitions() {
            partitions.forEach((Consumer<TestPartition> & Serializable) partition -> listener.publish(TestPartitionEvent.create(
                clock.instant(),
                partition.getId(),
                partition.getTestPlan().getTestPlan().getTestIds())));
        }

    }

    enum SessionState {
        OPENING, OPEN, ERRORED, INCOMPLETE, CANCELLED, CLOSING, CLOSED
    }

}
