package com.torronix.develocity.agent.gradle.internal;

import com.torronix.enterprise.agent.checkin.CacheConfigException;
import com.torronix.enterprise.agent.checkin.CheckInResult;
import com.torronix.enterprise.java.result.Result;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

/**
 * The build cache's access to the check-in with the Develocity server.
 */
public final class BuildAgentCheckInStateAccess {

    private final StateAccess.BuildCacheState buildCache;

    private BuildAgentCheckInStateAccess(StateAccess.BuildCacheState buildCache) {
        this.buildCache = buildCache;
    }

    public static BuildAgentCheckInStateAccess create(StateAccess.BuildCacheState buildCache) {
        return new BuildAgentCheckInStateAccess(buildCache);
    }

    public boolean isCheckInAttempted() {
        return buildCache.getCheckIn() != null;
    }

    /**
     * Waits for the check-in. A failed check-in gives a CacheConfigException naming the server,
     * so the cache falls back to the server itself.
     */
    public Result<CacheConfigException, CheckInResult> resolveCheckInResult() {
        CompletableFuture<CheckInResult> checkIn = buildCache.getCheckIn();
        try {
            return Result.right(checkIn.get());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return Result.left(new CacheConfigException("Interrupted while waiting for the check-in", new CheckInResult(buildCache.getConnectionSpec().serverAddress, null), e));
        } catch (ExecutionException e) {
            return Result.left(new CacheConfigException("The check-in with the Develocity server failed", new CheckInResult(buildCache.getConnectionSpec().serverAddress, null), e.getCause()));
        }
    }
}
