package com.torronix.scan.plugin.internal.service.settings;

import com.torronix.scan.plugin.internal.events.time.Timestamp;

import java.util.ArrayList;
import java.util.List;

/**
 * The moment the build's capture settings can no longer change. Actions registered before it run
 * then, in order; actions registered after it run at once.
 */
public final class SettingsFinalization {

    private final List<SerializableSettingsFinalizationAction> actions = new ArrayList<>();
    private Timestamp finalizedAt;
    private Settings settings;

    public synchronized void onFinalized(SerializableSettingsFinalizationAction action) {
        if (settings == null) {
            actions.add(action);
        } else {
            action.onFinalized(finalizedAt, settings);
        }
    }

    public synchronized void finalized(Timestamp timestamp, Settings finalSettings) {
        if (settings != null) {
            throw new IllegalStateException("Settings are already finalized");
        }
        this.finalizedAt = timestamp;
        this.settings = finalSettings;
        actions.forEach(action -> action.onFinalized(timestamp, finalSettings));
        actions.clear();
    }

    /**
     * The finalized settings, as capture asks them.
     */
    public interface Settings {
        /**
         * Whether the capture the listener belongs to is on.
         */
        boolean isEnabled();
    }

    public interface SerializableSettingsFinalizationAction {
        void onFinalized(Timestamp finalizedAt, Settings settings);
    }
}
