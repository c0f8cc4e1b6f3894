package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.buildcache.BuildCacheOperationType_1;

/**
 * The remote build cache was turned off for the rest of the build after a failure: the cache configuration, the key and the operation that failed, the execution it failed in (null outside one) and the failure's id.
 */
public class BuildCacheRemoteDisabled_1_0 implements EventData {

    public final String buildCacheConfigurationIdentifier;
    public final String cacheKey;
    public final BuildCacheOperationType_1 operationType;
    public final Long executionId;
    public final long failureId;

    @JsonCreator
    public BuildCacheRemoteDisabled_1_0(String buildCacheConfigurationIdentifier, String cacheKey, BuildCacheOperationType_1 operationType, Long executionId, long failureId) {
        this.buildCacheConfigurationIdentifier = buildCacheConfigurationIdentifier;
        this.cacheKey = cacheKey;
        this.operationType = operationType;
        this.executionId = executionId;
        this.failureId = failureId;
    }

    @Override
    public String toString() {
        return "BuildCacheRemoteDisabled_1_0{" + "buildCacheConfigurationIdentifier=" + buildCacheConfigurationIdentifier + ", cacheKey=" + cacheKey + ", operationType=" + operationType + ", executionId=" + executionId + ", failureId=" + failureId + '}';
    }
}
