/*
 * Holds mutable session-wide state that same-package configuration classes read and write. This
 * covers callback lists for build results, published scans and scan ids, the settings and
 * publish-state holders, and listener lists for settings, operation and session hooks. It also
 * holds the two enablement values and queued callbacks. The fields are package-private and use
 * plain lists without synchronization.
 */
package com.torronix.scan.plugin.internal.session.config;

import com.torronix.scan.plugin.BuildResult;
import com.torronix.scan.plugin.PublishedBuildScan;
import com.torronix.scan.plugin.internal.api.callback.CallbackList;
import com.torronix.scan.plugin.internal.api.callback.DefaultCallbackList;
import com.torronix.scan.plugin.internal.api.extension.listeners.ListenerRegistry;
import com.torronix.scan.plugin.internal.api.publish.PublishStateHolder;
import com.torronix.scan.plugin.internal.api.publish.PublishStateHolderImpl;
import com.torronix.scan.plugin.internal.api.settings.BuildSettingsHolder;
import com.torronix.scan.plugin.internal.api.settings.BuildSettingsHolderImpl;
import com.torronix.scan.plugin.internal.api.terms.Settings2;
import com.torronix.scan.plugin.internal.api.terms.SettingsStoreImpl;
import com.torronix.scan.plugin.internal.capture.hooks.BuildOperationListener;
import com.torronix.scan.plugin.internal.capture.hooks.BuildSessionListener;
import com.torronix.scan.plugin.internal.capture.hooks.BuildSettingsListener;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class BuildSessionState {
    /**
     * Pairs a queued task with a handler that accepts a Throwable; the constructor takes the task
     * first, in the reverse of the field order.
     */
    static final class PendingCallback {
        final Consumer<? super Throwable> errorHandler;
        final Runnable task;

        PendingCallback(Runnable task, Consumer<? super Throwable> errorHandler) {
            this.task = task;
            this.errorHandler = errorHandler;
        }
    }

    final CallbackList<BuildResult> buildResults = new DefaultCallbackList<>();
    final CallbackList<PublishedBuildScan> publishedScans = new DefaultCallbackList<>();
    final CallbackList<String> buildScanIds = new DefaultCallbackList<>();
    final BuildSettingsHolder publishDataHandler = new BuildSettingsHolderImpl();
    final Settings2 networkStatus = new SettingsStoreImpl();
    final ListenerRegistry serviceRegistry = ListenerRegistry.create();
    final PublishStateHolder uploadTracker = new PublishStateHolderImpl();

    final List<BuildSettingsListener> buildSettingsListeners = new ArrayList<>();
    final List<BuildOperationListener> buildOperationListeners = new ArrayList<>();
    final List<BuildSessionListener> buildSessionListeners = new ArrayList<>();

    /**
     * Both fields start as UNSPECIFIED, but the two enums disagree on what that means.
     * ScanEnablementState.UNSPECIFIED reports enabled true, while
     * ScanEnablementSetting.UNSPECIFIED reports false.
     */
    ScanEnablementState enablement = ScanEnablementState.UNSPECIFIED;
    ScanEnablementSetting publishSetting = ScanEnablementSetting.UNSPECIFIED;

    /**
     * Kept in insertion order; an ArrayList keeps duplicates, so the same task can be queued
     * twice.
     */
    final List<PendingCallback> pendingCallbacks = new ArrayList<>();
}
