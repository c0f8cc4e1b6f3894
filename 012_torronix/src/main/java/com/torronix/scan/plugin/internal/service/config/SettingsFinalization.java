package com.torronix.scan.plugin.internal.service.config;

import java.util.ArrayList;
import java.util.List;

/**
 * The build's capture settings become final once the projects are evaluated; capturers registered
 * before then learn them here.
 */
public final class SettingsFinalization {

    private final List<SettingsFinalizationAction> actions = new ArrayList<>();
    private Settings settings;

    /**
     * Runs the action when the settings are final, at once if they already are.
     */
    public synchronized void onFinalized(SettingsFinalizationAction action) {
        if (settings != null) {
            action.execute(this, settings);
        } else {
            actions.add(action);
        }
    }

    public synchronized void finalized(Settings settings) {
        if (this.settings == null) {
            this.settings = settings;
            actions.forEach(action -> action.execute(this, settings));
        }
    }

    public interface SettingsFinalizationAction {
        void execute(SettingsFinalization source, Settings settings);
    }

    /**
     * Whether what the build produces is captured into the scan.
     */
    public interface Settings {
        boolean isEnabled();
    }
}
