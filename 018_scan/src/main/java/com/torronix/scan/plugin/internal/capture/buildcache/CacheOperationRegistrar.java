/*
 * Wires four build cache listeners to Gradle's remote load, remote store, archive unpack and
 * archive pack operations. It creates two cache key id mappers: loads and unpacks share one, and
 * stores and packs share the other. Each listener in a pair therefore resolves keys through the
 * same mapping. The task key mapper passed in is shared by all four listeners. Each cache key
 * mapper digests entries with its own extractor and is wrapped by
 * SynchronizedIdMapper.synchronize.
 */
package com.torronix.scan.plugin.internal.capture.buildcache;

import com.torronix.scan.plugin.internal.task.events.TaskKey;
import com.torronix.scan.plugin.internal.event.EventWriter;
import com.torronix.scan.plugin.internal.id.DigestIdMapper;
import com.torronix.scan.plugin.internal.id.IdMapper;
import com.torronix.scan.plugin.internal.id.SynchronizedIdMapper;
import com.torronix.scan.plugin.internal.operations.ListenerRegistry;

import org.gradle.caching.internal.operations.BuildCacheArchivePackBuildOperationType;
import org.gradle.caching.internal.operations.BuildCacheArchiveUnpackBuildOperationType;
import org.gradle.caching.internal.operations.BuildCacheRemoteLoadBuildOperationType;
import org.gradle.caching.internal.operations.BuildCacheRemoteStoreBuildOperationType;

final class CacheOperationRegistrar {

    static void registerCacheOperationListeners(EventWriter publisher, IdMapper<TaskKey, Long> taskKeyIdMapper, ListenerRegistry listenerRegistry) {
        // Two separate mappers keep load ids and store ids apart.
        IdMapper<CacheKeyIdentity, Long> loadCacheKeyIdMapper = SynchronizedIdMapper.synchronize(DigestIdMapper.create(new LoadCacheKeyExtractor()));
        IdMapper<CacheKeyIdentity, Long> storeCacheKeyIdMapper = SynchronizedIdMapper.synchronize(DigestIdMapper.create(new StoreCacheKeyExtractor()));

        listenerRegistry.addListener(
                BuildCacheRemoteLoadBuildOperationType.Details.class,
                BuildCacheRemoteLoadBuildOperationType.Result.class,
                new RemoteLoadListener(taskKeyIdMapper, loadCacheKeyIdMapper, publisher)
        );
        listenerRegistry.addListener(
                BuildCacheRemoteStoreBuildOperationType.Details.class,
                BuildCacheRemoteStoreBuildOperationType.Result.class,
                new RemoteStoreListener(taskKeyIdMapper, storeCacheKeyIdMapper, publisher)
        );

        // Gets the same load mapper as RemoteLoadListener.
        listenerRegistry.addListener(
                BuildCacheArchiveUnpackBuildOperationType.Details.class,
                BuildCacheArchiveUnpackBuildOperationType.Result.class,
                new UnpackOperationListener(taskKeyIdMapper, loadCacheKeyIdMapper, publisher)
        );
        // Gets the same store mapper as RemoteStoreListener.
        listenerRegistry.addListener(
                BuildCacheArchivePackBuildOperationType.Details.class,
                BuildCacheArchivePackBuildOperationType.Result.class,
                new PackOperationListener(taskKeyIdMapper, storeCacheKeyIdMapper, publisher)
        );
    }

    private CacheOperationRegistrar() {}
}
