/*
 * Holds one shared test acceleration client per service instance and hands out its context to
 * callers. get records the latest server and user options and refuses a change of distribution or
 * selection server once options have been set. It creates the client and the file upload logger
 * registry on the first call only, and close shuts the client down if one was made. The client is
 * offline when Gradle runs offline and remote otherwise. It is built with the build's max worker
 * count, message reporting, and a file hasher chosen by which Gradle features are available.
 */
package com.torronix.enterprise.gradleplugin.testacceleration.internal;

import com.torronix.enterprise.gradleplugin.testacceleration.internal.hashing.DefaultFileHasherFactory;
import com.torronix.enterprise.gradleplugin.testacceleration.internal.hashing.FallbackFileHasherFactory;
import com.torronix.enterprise.gradleplugin.testacceleration.internal.hashing.SnapshottingServiceFileHasher;
import com.torronix.enterprise.gradleplugin.testacceleration.internal.reporting.MessageReporter;
import com.torronix.enterprise.gradleplugin.testacceleration.internal.support.AccelerationFeatures;
import com.torronix.enterprise.testacceleration.client.ExecutionHandle;
import com.torronix.enterprise.testacceleration.client.TestAccelerationClientBuilder;
import com.torronix.enterprise.testacceleration.client.connector.ClientInfo;
import com.torronix.enterprise.testacceleration.client.connector.DistributionServerOptions;
import com.torronix.enterprise.testacceleration.client.connector.UserOptions;
import com.torronix.enterprise.testacceleration.client.executor.remote.FileHasher;
import com.torronix.enterprise.testacceleration.client.selection.SelectionServerOptions;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.MessageCodec;

import java.io.Closeable;
import java.util.Objects;
import java.util.function.Function;

import org.gradle.StartParameter;
import org.gradle.api.InvalidUserDataException;
import org.gradle.internal.logging.progress.ProgressLoggerFactory;
import org.gradle.internal.service.ServiceRegistry;
import org.gradle.internal.snapshot.SnapshottingService;

public abstract class TestAccelerationService implements Closeable {
    /**
     * Created by the first get and reused by every later call.
     */
    private TestAccelerationContext context;
    private DistributionServerOptions distributionServerOptions;
    private SelectionServerOptions selectionServerOptions;
    private UserOptions userOptions;

    protected abstract ClientInfo doGetClientInfo();

    /**
     * Synchronized so that concurrent callers share one context and one client.
     */
    public synchronized TestAccelerationContext get(
        DistributionServerOptions distributionServerOptions,
        SelectionServerOptions selectionServerOptions,
        UserOptions userOptions,
        ServiceRegistry serviceRegistry
    ) {
        // On the first call the stored options are null and no check applies. After that, only the
        // server of each options object is compared, so options that differ in other settings are
        // accepted and replace the stored ones.
        if (this.distributionServerOptions != null && !Objects.equals(this.distributionServerOptions.getServer(), distributionServerOptions.getServer())) {
            throw new IllegalStateException("Client was already created for a different server");
        }
        if (this.selectionServerOptions != null && !Objects.equals(this.selectionServerOptions.getServer(), selectionServerOptions.getServer())) {
            throw new IllegalStateException("Client was already created for a different server");
        }
        this.distributionServerOptions = distributionServerOptions;
        this.selectionServerOptions = selectionServerOptions;
        this.userOptions = userOptions;
        // The client is built from the fields just assigned, so it is created with the options of
        // the first call.
        if (context == null) {
            context = TestAccelerationContext.create(createClient(serviceRegistry), new FileUploadLoggerRegistry(serviceRegistry.get(ProgressLoggerFactory.class)));
        }
        return context;
    }

    @Override
    public void close() {
        // Nothing needs closing when get was never called.
        if (context != null) {
            context.client().close();
        }
    }

    private ExecutionHandle createClient(ServiceRegistry serviceRegistry) {
        // Errors reported by the client become InvalidUserDataException, so they surface as user
        // data errors in Gradle.
        return client(serviceRegistry)
            .maxWorkerCount(getMaxWorkerCount(serviceRegistry))
            .listener((MessageCodec.Listener) MessageReporter::report)
            .exceptionFactory((Function<String, RuntimeException>) InvalidUserDataException::new)
            .build();
    }

    private TestAccelerationClientBuilder client(ServiceRegistry serviceRegistry) {
        // Offline builds get an offline handle that takes no server options. The remote handle
        // receives a supplier, so the file hasher is created only when asked for.
        return serviceRegistry.get(StartParameter.class).isOffline()
            ? ExecutionHandle.offline()
            : ExecutionHandle.remote(
                doGetClientInfo(),
                distributionServerOptions,
                selectionServerOptions,
                userOptions,
                () -> createFileHasher(serviceRegistry)
            );
    }

    private static int getMaxWorkerCount(ServiceRegistry serviceRegistry) {
        return serviceRegistry.get(StartParameter.class).getMaxWorkerCount();
    }

    private static FileHasher createFileHasher(ServiceRegistry serviceRegistry) {
        // The first available choice wins: the snapshotting service, then the default hasher, then
        // the fallback.
        if (AccelerationFeatures.isSnapshottingServiceAvailable()) {
            return new SnapshottingServiceFileHasher(serviceRegistry.get(SnapshottingService.class));
        } else if (AccelerationFeatures.isDefaultFileHasherAvailable()) {
            return DefaultFileHasherFactory.create(serviceRegistry);
        } else {
            return FallbackFileHasherFactory.create(serviceRegistry);
        }
    }
}
