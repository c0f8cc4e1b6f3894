package com.torronix.scan.plugin.internal.networkdownload;

import com.torronix.scan.eventmodel.Nullable;
import com.torronix.scan.eventmodel.gradle.NetworkDownloadActivityFinished_1_2;
import com.torronix.scan.eventmodel.gradle.NetworkDownloadActivityStarted_1_2;
import com.torronix.scan.eventmodel.gradle.network.NetworkDownloadActivityOwnerRefType_1;
import com.torronix.scan.eventmodel.gradle.network.NetworkDownloadActivityOwnerRef_1_0;
import com.torronix.scan.eventmodel.gradle.network.NetworkDownloadType_1;
import com.torronix.scan.plugin.internal.capture.exception.ExceptionDataStore;
import com.torronix.scan.plugin.internal.capture.operation.OperationIdRef;
import com.torronix.scan.plugin.internal.event.EventSink;
import com.torronix.scan.plugin.internal.id.HashBuilder;
import com.torronix.scan.plugin.internal.id.IdStore;
import com.torronix.scan.plugin.internal.id.IdStoreFactory;
import com.torronix.scan.plugin.internal.id.IdentityKey;
import com.torronix.scan.plugin.internal.id.KeyedRef;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;
import com.torronix.scan.plugin.internal.operations.listener.FinishedOperationContext;
import com.torronix.scan.plugin.internal.operations.listener.OperationContext;
import com.torronix.scan.plugin.internal.operations.listener.StartedOperationContext;

import org.gradle.api.internal.tasks.SnapshotTaskInputsBuildOperationType;
import org.gradle.internal.resource.ExternalResourceListBuildOperationType;
import org.gradle.internal.resource.ExternalResourceReadBuildOperationType;
import org.gradle.internal.resource.ExternalResourceReadMetadataBuildOperationType;

/**
 * Turns Gradle's external resource metadata-read, read and list build operations into network
 * download started and finished events. Each download is keyed by its own operation.
 */
final class NetworkDownloadEvents {

    static void register(EventSink eventSink, BuildOperationRegistry operations, ExceptionDataStore exceptionDataStore) {
        IdStore<NetworkDownloadKey> idStore = IdStoreFactory.create();

        // Metadata reads and listings report no byte count, so their finished events always carry
        // -1.
        operations.forType(ExternalResourceReadMetadataBuildOperationType.class)
            .onStarted((ctx, details) -> sendStarted(ctx, new NetworkDownloadRef(createRef(details.getLocation(), NetworkDownloadType_1.READ_METADATA, ctx), idStore), eventSink))
            .onFinished((ctx, details, result, failure) -> sendFinished(ctx, NetworkDownloadRef.class, -1L, failure, eventSink, exceptionDataStore));
        operations.forType(ExternalResourceReadBuildOperationType.class)
            .onStarted((ctx, details) -> sendStarted(ctx, new NetworkDownloadRef(createRef(details.getLocation(), NetworkDownloadType_1.READ, ctx), idStore), eventSink))
            .onFinished((ctx, details, result, failure) -> {
                // A null result is reported as -1 bytes, the same value used for operations that
                // count nothing.
                long bytesRead = result != null ? result.getBytesRead() : -1L;
                sendFinished(ctx, NetworkDownloadRef.class, bytesRead, failure, eventSink, exceptionDataStore);
            });
        operations.forType(ExternalResourceListBuildOperationType.class)
            .onStarted((ctx, details) -> sendStarted(ctx, new NetworkDownloadRef(createRef(details.getLocation(), NetworkDownloadType_1.LIST, ctx), idStore), eventSink))
            .onFinished((ctx, details, result, failure) -> sendFinished(ctx, NetworkDownloadRef.class, -1L, failure, eventSink, exceptionDataStore));
    }

    /**
     * Registers the ref on the operation context so the finished handler can look it up by class.
     * The start event carries the location, the download type and the owner.
     */
    private static <K extends KeyedRef<NetworkDownloadKey>> void sendStarted(StartedOperationContext ctx, K networkRef, EventSink eventSink) {
        eventSink.emit(ctx.startTime(), new NetworkDownloadActivityStarted_1_2(
            ctx.register(networkRef).startId(),
            networkRef.key().location,
            networkRef.key().downloadType,
            resolveOwnerRef(ctx)
        ));
    }

    /**
     * Returns null when no ancestor operation carries an OperationIdRef, and the event then has no
     * owner. Downloads under task input snapshotting are attributed as SNAPSHOTTING, all others as
     * TASK.
     */
    private static NetworkDownloadActivityOwnerRef_1_0 resolveOwnerRef(StartedOperationContext ctx) {
        OperationIdRef idRef = ctx.ancestor(OperationIdRef.class);
        if (idRef == null) {
            return null;
        }
        return createOwnerRef(
            isSnapshotting(ctx) ? NetworkDownloadActivityOwnerRefType_1.SNAPSHOTTING : NetworkDownloadActivityOwnerRefType_1.TASK,
            idRef
        );
    }

    private static boolean isSnapshotting(StartedOperationContext ctx) {
        return ctx.hasAncestor(SnapshotTaskInputsBuildOperationType.Details.class);
    }

    private static NetworkDownloadActivityOwnerRef_1_0 createOwnerRef(NetworkDownloadActivityOwnerRefType_1 type, OperationIdRef id) {
        // The id is sent as a decimal string, e.g. id 42 becomes "42".
        return new NetworkDownloadActivityOwnerRef_1_0(
            type,
            Long.toString(id.id())
        );
    }

    /**
     * Requires that sendStarted registered a ref of clazz for the same operation. The failure may
     * be null and is handed to the exception store as is.
     */
    private static <K extends KeyedRef<NetworkDownloadKey>> void sendFinished(FinishedOperationContext ctx, Class<K> clazz, long bytesRead, @Nullable Throwable failure, EventSink eventSink, ExceptionDataStore exceptionDataStore) {
        eventSink.emit(ctx.finishTime(), new NetworkDownloadActivityFinished_1_2(
            ctx.registered(clazz).finishId(),
            bytesRead,
            exceptionDataStore.store(failure)
        ));
    }


    private static NetworkDownloadKey createRef(String location, NetworkDownloadType_1 downloadType, OperationContext ctx) {
        return new NetworkDownloadKey(location, downloadType, ctx.operationId());
    }

    /**
     * Equality and hashCode use only the operation id, while appendTo feeds only location and type
     * into the hash builder. Two keys with the same location and type therefore build the same
     * hash but are unequal when they come from different operations.
     */
    static final class NetworkDownloadKey implements IdentityKey {

        private final String location;
        private final NetworkDownloadType_1 downloadType;
        private final Object operationId;

        private NetworkDownloadKey(String location, NetworkDownloadType_1 downloadType, Object operationId) {
            this.location = location;
            this.downloadType = downloadType;
            this.operationId = operationId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            NetworkDownloadKey that = (NetworkDownloadKey) o;
            return operationId.equals(that.operationId);
        }

        @Override
        public void appendTo(HashBuilder spec) {
            spec.putString(location);
            spec.putInt(downloadType.hashCode());
        }

        @Override
        public int hashCode() {
            return operationId.hashCode();
        }
    }

    private NetworkDownloadEvents() {
    }

}
