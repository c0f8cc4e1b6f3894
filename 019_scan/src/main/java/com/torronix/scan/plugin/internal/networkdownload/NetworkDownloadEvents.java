/*
 * Turns Gradle's external-resource build operations (metadata reads, resource reads and listings)
 * into paired download-started and download-finished events. register installs a start handler and
 * a finish handler for each operation type. Each start builds a NetworkDownloadKey from the
 * location, the download type and the start notification's operation id. It wraps that key in a
 * NetworkDownloadRef backed by one ValueStore shared by all three types, attaches the ref to the
 * operation context and emits a started event. The finish handler reads the ref back from the same
 * context, so a finish relies on its start having run first.
 */
package com.torronix.scan.plugin.internal.networkdownload;

import com.torronix.scan.eventmodel.Nullable;
import com.torronix.scan.eventmodel.NetworkDownloadActivityFinished_1_2;
import com.torronix.scan.eventmodel.NetworkDownloadActivityStarted_1_2;
import com.torronix.scan.eventmodel.network.NetworkDownloadActivityOwnerRefType_1;
import com.torronix.scan.eventmodel.network.NetworkDownloadActivityOwnerRef_1_0;
import com.torronix.scan.eventmodel.network.NetworkDownloadType_1;
import com.torronix.scan.plugin.internal.capture.exception.ExceptionDataStore;
import com.torronix.scan.plugin.internal.capture.operation.OperationIdRef;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.id.KeyedRef;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;
import com.torronix.scan.plugin.internal.operations.listener.OperationContext;
import com.torronix.scan.plugin.internal.store.ValueStore;
import com.torronix.scan.plugin.internal.store.ValueStores;

import org.gradle.api.internal.tasks.SnapshotTaskInputsBuildOperationType;
import org.gradle.internal.resource.ExternalResourceListBuildOperationType;
import org.gradle.internal.resource.ExternalResourceReadBuildOperationType;
import org.gradle.internal.resource.ExternalResourceReadMetadataBuildOperationType;

public final class NetworkDownloadEvents {

    public static void register(EventSink eventSink, BuildOperationRegistry operations, ExceptionDataStore exceptionDataStore) {
        // Created once per register call and shared by every ref built below, so ids for all three
        // operation types come from the same store.
        ValueStore<NetworkDownloadKey> idStore = ValueStores.create();

        // The finish handler passes -1 as bytes read for metadata reads, as it does for listings;
        // only plain reads report a count.
        operations.forType(ExternalResourceReadMetadataBuildOperationType.class)
            .onStart((ctx, details) -> sendStarted(ctx, new NetworkDownloadRef(createRef(details.getLocation(), NetworkDownloadType_1.READ_METADATA, ctx), idStore), eventSink))
            .onFinish((ctx, details, result, failure) -> sendFinished(ctx, NetworkDownloadRef.class, -1L, failure, eventSink, exceptionDataStore));
        operations.forType(ExternalResourceReadBuildOperationType.class)
            .onStart((ctx, details) -> sendStarted(ctx, new NetworkDownloadRef(createRef(details.getLocation(), NetworkDownloadType_1.READ, ctx), idStore), eventSink))
            .onFinish((ctx, details, result, failure) -> {
                // A null result maps to -1, the same value the metadata and list handlers always
                // send.
                long bytesRead = result != null ? result.getBytesRead() : -1L;
                sendFinished(ctx, NetworkDownloadRef.class, bytesRead, failure, eventSink, exceptionDataStore);
            });
        operations.forType(ExternalResourceListBuildOperationType.class)
            .onStart((ctx, details) -> sendStarted(ctx, new NetworkDownloadRef(createRef(details.getLocation(), NetworkDownloadType_1.LIST, ctx), idStore), eventSink))
            .onFinish((ctx, details, result, failure) -> sendFinished(ctx, NetworkDownloadRef.class, -1L, failure, eventSink, exceptionDataStore));
    }

    private static <K extends KeyedRef<NetworkDownloadKey>> void sendStarted(OperationContext ctx, K networkRef, EventSink eventSink) {
        // Attaching before emitting makes the ref available to sendFinished, which fetches it by
        // class through ctx.require on the same context.
        ctx.attach(networkRef);
        eventSink.emit(ctx.startTime(), new NetworkDownloadActivityStarted_1_2(
            networkRef.startId(),
            networkRef.key().location,
            networkRef.key().downloadType,
            resolveOwnerRef(ctx)
        ));
    }

    /**
     * Returns null when the context holds no OperationIdRef, so the started event then has no
     * owner; otherwise the owner id is that ref's numeric id as a decimal string, for example id
     * 42 gives "42".
     */
    private static NetworkDownloadActivityOwnerRef_1_0 resolveOwnerRef(OperationContext ctx) {
        OperationIdRef idRef = ctx.find(OperationIdRef.class);
        if (idRef == null) {
            return null;
        }
        // Downloads under a task-input snapshotting operation are marked SNAPSHOTTING; all other
        // owned downloads are marked TASK.
        return createOwnerRef(
            isSnapshotting(ctx) ? NetworkDownloadActivityOwnerRefType_1.SNAPSHOTTING : NetworkDownloadActivityOwnerRefType_1.TASK,
            idRef
        );
    }

    private static boolean isSnapshotting(OperationContext ctx) {
        return ctx.hasAncestor(SnapshotTaskInputsBuildOperationType.Details.class);
    }

    private static NetworkDownloadActivityOwnerRef_1_0 createOwnerRef(NetworkDownloadActivityOwnerRefType_1 type, OperationIdRef id) {
        return new NetworkDownloadActivityOwnerRef_1_0(
            type,
            Long.toString(id.id())
        );
    }

    /**
     * clazz names the ref type that sendStarted attached; the failure, which may be null, goes
     * through exceptionDataStore.record and the event stores what that returns.
     */
    private static <K extends KeyedRef<NetworkDownloadKey>> void sendFinished(OperationContext ctx, Class<K> clazz, long bytesRead, @Nullable Throwable failure, EventSink eventSink, ExceptionDataStore exceptionDataStore) {
        eventSink.emit(ctx.endTime(), new NetworkDownloadActivityFinished_1_2(
            ctx.require(clazz).finishId(),
            bytesRead,
            exceptionDataStore.record(failure)
        ));
    }


    /**
     * Only the operation id takes part in key equality, so location and type here serve as payload
     * for the started event.
     */
    private static NetworkDownloadKey createRef(String location, NetworkDownloadType_1 downloadType, OperationContext ctx) {
        return new NetworkDownloadKey(location, downloadType, ctx.getStartedNotification().getNotificationOperationId());
    }

    /**
     * Equality and hashCode use only the operation id, so two downloads of the same location and
     * type from different operations get different ids.
     */
    static final class NetworkDownloadKey {

        private final String location;
        private final NetworkDownloadType_1 downloadType;
        /**
         * Typed as Object because the notification's operation id is used as given; equals and
         * hashCode call methods on it, so it must be non-null.
         */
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
        public int hashCode() {
            return operationId.hashCode();
        }
    }

    private NetworkDownloadEvents() {
    }

}
