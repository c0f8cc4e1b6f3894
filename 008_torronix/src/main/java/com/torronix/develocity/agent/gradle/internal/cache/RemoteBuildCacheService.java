/*
 * Adapts Gradle's BuildCacheService calls to a BuildCacheClient, addressing entries by the cache
 * key's hash and tagging them with a fixed artifact content type. A load hands the client Gradle's
 * reader, a store hands it an adapter over Gradle's writer, and close releases the client. When a
 * store reports progress details, they are forwarded to the build operation listener as a progress
 * event on the operation that is current at that moment.
 */
package com.torronix.develocity.agent.gradle.internal.cache;

import com.torronix.enterprise.agent.buildcache.client.BuildCacheClient;
import com.torronix.enterprise.agent.buildcache.client.BuildCacheResult;
import com.torronix.enterprise.java.BuildOperationIds;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.concurrent.Callable;

import org.gradle.caching.BuildCacheEntryReader;
import org.gradle.caching.BuildCacheEntryWriter;
import org.gradle.caching.BuildCacheException;
import org.gradle.caching.BuildCacheKey;
import org.gradle.caching.BuildCacheService;
import org.gradle.internal.operations.BuildOperationListener;
import org.gradle.internal.operations.CurrentBuildOperationRef;
import org.gradle.internal.operations.OperationProgressEvent;
import org.gradle.internal.scan.time.BuildScanClock;

final class RemoteBuildCacheService implements BuildCacheService {

    /**
     * The same content type is used for both load and store.
     */
    private static final String ARTIFACT_CONTENT_TYPE = "application/vnd.gradle.build-cache-artifact.v1";

    private final BuildCacheClient client;
    private final BuildOperationListener operationListener;
    private final BuildScanClock clock;

    RemoteBuildCacheService(BuildCacheClient client, BuildOperationListener buildOperationListener, BuildScanClock clock) {
        this.client = client;
        this.operationListener = buildOperationListener;
        this.clock = clock;
    }

    @Override
    public boolean load(BuildCacheKey key, BuildCacheEntryReader reader) throws BuildCacheException {
        return client.load(key.getHashCode(), ARTIFACT_CONTENT_TYPE,
            (BuildCacheClient.ArtifactReader & Serializable) reader::readFrom);
    }

    @Override
    public void store(BuildCacheKey key, final BuildCacheEntryWriter writer) throws BuildCacheException {
        // The anonymous writer forwards size and content to Gradle's writer unchanged.
        BuildCacheResult result = client.store(key.getHashCode(), ARTIFACT_CONTENT_TYPE, new BuildCacheClient.ArtifactWriter() {
            @Override
            public long getSize() {
                return writer.getSize();
            }

            @Override
            public void writeTo(OutputStream output) throws IOException {
                writer.writeTo(output);
            }
        });
        // Progress is reported only when the store result carries details.
        if (result.progressDetails != null) {
            // The event is attached to the current build operation and stamped with the build scan
            // clock's time. checkNotNull receives the id along with a callable that supplies the
            // "operationIdentifier is null" message.
            operationListener.progress(
                    BuildOperationIds.checkNotNull(
                            CurrentBuildOperationRef.instance().getId(),
                        (Callable<Object> & Serializable) () -> "operationIdentifier is null"),
                new OperationProgressEvent(clock.getCurrentTime(), result.progressDetails)
            );
        }
    }

    @Override
    public void close() throws IOException {
        client.close();
    }

}
