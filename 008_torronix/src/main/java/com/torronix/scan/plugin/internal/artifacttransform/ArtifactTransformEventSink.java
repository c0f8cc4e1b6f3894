/*
 * Gates artifact-transform events on a settings flag that is only known once settings are
 * finalized. Events sent through this sink are written only if the flag ends up enabled, and
 * events sent through getDisabledSink only if it ends up disabled. Until onFinalized runs, both
 * sinks queue their commits. The inner SettingSink instances read the outer state field at send,
 * commit or emit time, so a handle prepared while pending is still gated by the final setting.
 */
package com.torronix.scan.plugin.internal.artifacttransform;

import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.eventmodel.UserTag_1_0;
import com.torronix.scan.plugin.internal.events.BuildEventSink;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.service.settings.SettingsFinalization;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ArtifactTransformEventSink implements BuildEventSink, SettingsFinalization.SerializableSettingsFinalizationAction {
    private final SettingSink enabledSink;
    private final SettingSink disabledSink;

    /**
     * Starts PENDING and is set by onFinalized. Every SettingSink check compares against it, so
     * changing it reroutes all later sends, commits and emits.
     */
    private SettingState state = SettingState.PENDING;

    public ArtifactTransformEventSink(BuildEventSink eventSink) {
        this.enabledSink = new SettingSink(SettingState.ENABLED, eventSink);
        this.disabledSink = new SettingSink(SettingState.DISABLED, eventSink);
    }

    @Override
    public void onFinalized(Timestamp timestamp, SettingsFinalization.Settings settings) {
        if (settings.isEnabled()) {
            state = SettingState.ENABLED;
        } else {
            state = SettingState.DISABLED;
            // State is already DISABLED here, so this tag skips the queue and reaches the delegate
            // before the flush below commits any queued disabled-sink events.
            disabledSink.send(timestamp, new UserTag_1_0("DV_TRANSFORM_CAPTURING_DISABLED"));
        }
        // Each flush commits its queue only when the final state matches its own, then empties it,
        // so the other queue is discarded. For example, when enabled, queued disabled-sink events
        // are dropped.
        enabledSink.flush(state);
        disabledSink.flush(state);
    }

    public SettingState getState() {
        return state;
    }

    @Override
    public <T extends EventData> EventCommitHandle prepareEvent(Timestamp timestamp, T event) {
        return enabledSink.prepareEvent(timestamp, event);
    }

    @Override
    public <T extends EventData> TypedEventHandle<T> prepareStream(Timestamp timestamp) {
        return enabledSink.prepareStream(timestamp);
    }

    @Override
    public void send(Timestamp timestamp, EventData event) {
        enabledSink.send(timestamp, event);
    }

    public BuildEventSink getDisabledSink() {
        return disabledSink;
    }

    /**
     * Writes events only when the finalized setting matches its own setting;
     * while the setting is still pending, commits are held back until {@link #flush}.
     */
    private class SettingSink implements BuildEventSink {
        private final SettingState writeState;
        private final List<EventCommitHandle> pending = new ArrayList<>();
        private final BuildEventSink delegate;

        SettingSink(SettingState writeForSetting, BuildEventSink delegate) {
            this.writeState = writeForSetting;
            this.delegate = delegate;
        }

        /**
         * The queue is cleared even when nothing is committed, so a second flush cannot commit the
         * same handles again.
         */
        void flush(SettingState finalSetting) {
            if (finalSetting == writeState) {
                for (EventCommitHandle handle : pending) {
                    handle.commit();
                }
            }
            pending.clear();
        }

        @Override
        public <T extends EventData> EventCommitHandle prepareEvent(Timestamp timestamp, T event) {
            // The delegate handle is created now, with this timestamp; only its commit is
            // deferred.
            EventCommitHandle handle = delegate.prepareEvent(timestamp, event);
            // The commit is decided by the setting state at commit time.
            return (EventCommitHandle & Serializable) () -> {
                // A commit made after finalization under the other setting is dropped without
                // notice; one made while pending is queued for flush.
                if (state == writeState) {
                    handle.commit();
                }
                else if (state == SettingState.PENDING) {
                    pending.add(handle);
                }
            };
        }

        @Override
        public <T extends EventData> TypedEventHandle<T> prepareStream(Timestamp timestamp) {
            TypedEventHandle<EventData> typed = delegate.prepareStream(timestamp);
            return (TypedEventHandle<T> & Serializable) data -> {
                if (state == writeState) {
                    typed.emit(data);
                }
                else if (state == SettingState.PENDING) {
                    // Each item emitted while pending becomes its own queued commit that replays
                    // emit with that item, so items are written in emit order when flushed.
                    pending.add((EventCommitHandle & Serializable) () -> typed.emit(data));
                }
            };
        }

        @Override
        public void send(Timestamp timestamp, EventData event) {
            if (state == writeState) {
                delegate.send(timestamp, event);
            }
            else if (state == SettingState.PENDING) {
                // While pending, the event is prepared on the delegate now, keeping its timestamp,
                // and only its commit handle is queued.
                pending.add(delegate.prepareEvent(timestamp, event));
            }
        }
    }

    public enum SettingState {
        PENDING,
        ENABLED,
        DISABLED
    }
}
