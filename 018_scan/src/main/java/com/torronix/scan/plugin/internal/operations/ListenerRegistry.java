/*
 * Collects typed build-operation listeners and then connects them to Gradle's build-operation
 * notifications in a single step. Callers add listeners through addListener. registerAll, called
 * once afterwards, chooses a timestamp source by Gradle version, builds a dispatcher over the
 * collected list and hands it to Gradle's registrar service. Once registerAll has started, both
 * methods throw IllegalStateException, so the list the dispatcher indexes no longer changes.
 */
package com.torronix.scan.plugin.internal.operations;

import com.torronix.scan.plugin.internal.event.EventWriter;
import com.torronix.scan.plugin.internal.event.time.Clock;
import com.torronix.scan.plugin.internal.event.time.ScanClock;
import com.torronix.scan.plugin.internal.version.GradleVersion;
import com.torronix.scan.plugin.internal.version.GradleVersions;
import com.torronix.scan.transport.serial.TypeFieldSpec;

import java.util.ArrayList;
import java.util.List;

import org.gradle.api.invocation.Gradle;
import org.gradle.internal.operations.notify.BuildOperationNotificationListenerRegistrar;

public final class ListenerRegistry {

    private final Gradle gradle;
    private final EventWriter sink;
    private final GradleVersion settings;

    public final <D, R> void addListener(Class<D> detailsType, Class<R> resultType, OperationCallback<D, R> handler) {
        ensureNotRegistered();
        listeners.add(new TypedListener<D, R>(detailsType, resultType, handler));
    }

    private final List<TypedListener<?, ?>> listeners = new ArrayList<TypedListener<?, ?>>();

    private volatile boolean registered;

    ListenerRegistry(EventWriter sink, Gradle gradle, GradleVersion settings) {
        this.gradle = gradle;
        this.sink = sink;
        this.settings = settings;
    }

    final void registerAll() {
        ensureNotRegistered();
        // The flag is set before the service lookup, so even a failed lookup blocks a second
        // registration and any later additions.
        registered = true;

        BuildOperationNotificationListenerRegistrar registrar = TypeFieldSpec.requireService(gradle, BuildOperationNotificationListenerRegistrar.class);

        final TimestampSource timestamps;

        EventWriter sink = this.sink;
        Clock clock = sink.getClock();

        // Trusted timestamps require the clock to be the ScanClock.
        if (settings.isAtLeast(GradleVersions.GRADLE_4_2)) {
            // From Gradle 4.2 on, times come from the notifications themselves, which requires the
            // writer's clock to be a ScanClock so that it can issue fixed times. On older versions
            // each time is read from the clock when the notification arrives.
            if (clock instanceof ScanClock) {
                timestamps = new TrustedTimestamps((ScanClock) clock);
            } else {
                throw new IllegalStateException("Event clock does not allow trusted timestamps");
            }
        } else {
            timestamps = new ClockTimestamps(clock);
        }

        OperationNotificationDispatcher listener = new OperationNotificationDispatcher(sink, timestamps, listeners);
        // Only this branch wraps the dispatcher in BuildSrcOperationFilter; below 4.3 every
        // notification reaches the dispatcher directly.
        if (settings.isAtLeast(GradleVersions.GRADLE_4_3)) {
            // Also receives stored operations; those belonging to buildSrc are filtered out.
            registrar.registerBuildScopeListenerAndReceiveStoredOperations(new BuildSrcOperationFilter(listener));
        } else {
            registrar.registerBuildScopeListener(listener);
        }
    }

    private void ensureNotRegistered() {
        if (registered) {
            throw new IllegalStateException("Build operation listeners have already been registered");
        }
    }

}
