/*
 * Subscribes download capture to Gradle's typed external-resource operations. Metadata reads,
 * content reads and listings each get their own listener, registered for that type's Details and
 * Result classes. All three share one synchronized IdMapper built on DownloadIdSerializer, so a
 * start and its finish are matched by location and download type.
 */
package com.torronix.scan.plugin.internal.download;

import com.torronix.scan.plugin.internal.event.EventWriter;
import com.torronix.scan.plugin.internal.id.DigestIdMapper;
import com.torronix.scan.plugin.internal.id.IdMapper;
import com.torronix.scan.plugin.internal.id.SynchronizedIdMapper;
import com.torronix.scan.plugin.internal.operations.ListenerRegistry;

import org.gradle.internal.resource.ExternalResourceListBuildOperationType;
import org.gradle.internal.resource.ExternalResourceReadBuildOperationType;
import org.gradle.internal.resource.ExternalResourceReadMetadataBuildOperationType;

/**
 * Registers listeners for Download Build Operations.
 */
final class DownloadOperationRegistry {

    static void register(final EventWriter sink, ListenerRegistry listenerRegistry) {
        // Because the type is hashed along with the location, a metadata read and a content read
        // of the same URI feed different input to the shared mapper.
        final IdMapper idMapper = SynchronizedIdMapper.synchronize(DigestIdMapper.create(new DownloadIdSerializer()));

        listenerRegistry.addListener(
            ExternalResourceReadMetadataBuildOperationType.Details.class,
            ExternalResourceReadMetadataBuildOperationType.Result.class,
            new MetadataReadListener(sink, idMapper)
        );

        listenerRegistry.addListener(
            ExternalResourceReadBuildOperationType.Details.class,
            ExternalResourceReadBuildOperationType.Result.class,
            new ContentReadListener(sink, idMapper)
        );

        listenerRegistry.addListener(
            ExternalResourceListBuildOperationType.Details.class,
            ExternalResourceListBuildOperationType.Result.class,
            new ListOperationListener(sink, idMapper)
        );
    }

    private DownloadOperationRegistry() {}
}
