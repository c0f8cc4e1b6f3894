/*
 * Pairs an OperationCallback with the details and result types it handles.
 * OperationNotificationDispatcher selects listeners by details type and casts each result to
 * resultType before calling them. notifyStarted forwards to onStarted and notifyFinished to
 * onCompleted. The static register method gives a ListenerRegistry to the supplied action and then
 * registers the collected listeners with Gradle, but only from Gradle 4.0 on.
 */
package com.torronix.scan.plugin.internal.operations;

import com.torronix.scan.plugin.internal.event.EventWriter;
import com.torronix.scan.plugin.internal.version.GradleVersion;
import com.torronix.scan.plugin.internal.version.GradleVersions;

import org.gradle.api.Action;
import org.gradle.api.invocation.Gradle;

public final class TypedListener<D, R> {

    final Class<D> detailsType;
    final Class<R> resultType;

    private final OperationCallback<D, R> handler;

    TypedListener(Class<D> detailsType, Class<R> resultType, OperationCallback<D, R> handler) {
        this.detailsType = detailsType;
        this.resultType = resultType;
        this.handler = handler;
    }

    final void notifyStarted(OperationNode startOp, D details) {
        handler.onStarted(startOp, details);
    }

    final void notifyFinished(ScopedOperation finishOp, D details, R result, Throwable failure) {
        handler.onCompleted(finishOp, details, result, failure);
    }


    public static void register(EventWriter eventSink, Gradle gradle, GradleVersion gradleVersion, Action<? super ListenerRegistry> action) {
        if (gradleVersion.isAtLeast(GradleVersions.GRADLE_4_0)) {
            ListenerRegistry listenerRegistry = new ListenerRegistry(eventSink, gradle, gradleVersion);
            action.execute(listenerRegistry);
            listenerRegistry.registerAll();
        } else {
            // Below 4.0 the action still runs but receives null, so an action has to check for
            // null before adding listeners.
            action.execute(null);
        }
    }

}
