/*
 * Collects the distinct versions of this plugin seen in plugin application events. When more than
 * one was seen, it writes a warning naming them all and the first one recorded.
 * recordPluginVersion must be called for the applications before reportVersionMismatch, or the
 * warning cannot see them.
 */
package com.torronix.scan.plugin.internal.service;

import com.torronix.scan.eventmodel.PluginApplicationStarted_1_0;
import com.torronix.scan.plugin.internal.Exceptions;
import com.torronix.scan.plugin.internal.PluginFacade;
import com.torronix.scan.plugin.internal.feedback.FeedbackReporter;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Tracks the versions of the plugin that were applied during a build.
 */
public final class PluginVersionTracker {

    private final PluginFacade pluginFacade;

    PluginVersionTracker(PluginFacade pluginFacade) {
        this.pluginFacade = pluginFacade;
    }

    /**
     * Insertion order makes the first element the first version recorded, and repeats collapse:
     * 3.1, 3.2, 3.1 gives [3.1, 3.2].
     */
    private final Set<String> versions = new LinkedHashSet<>();

    public void recordPluginVersion(PluginApplicationStarted_1_0 pluginApplication) {
        String pluginClassName = pluginApplication.pluginClassName;
        // Applications of other plugins are ignored; either the current or the legacy plugin class
        // counts.
        if (pluginClassName.equals(pluginFacade.pluginClass.getName()) || pluginClassName.equals(pluginFacade.legacyPluginClass.getName())) {
            String inferredVersion = pluginApplication.inferredVersion;
            // All applications with no inferred version share the one "unknown-version" entry.
            versions.add(inferredVersion != null ? inferredVersion : "unknown-version");
        }
    }

    void reportVersionMismatch(FeedbackReporter feedbackReporter) {
        Set<String> pluginVersions = getVersions();
        // Two or more distinct versions are needed, which also keeps getFirstVersion from running
        // on an empty set.
        if (pluginVersions.size() > 1) {
            feedbackReporter.warn(
                Exceptions.joinLines(
                    "",
                    "WARNING: Several versions of the " + pluginFacade.displayName + " plugin were applied: [" + Exceptions.join(pluginVersions, ", ") + "].",
                    "The build scan data was captured by version [" + getFirstVersion() + "].",
                    "This is often caused by multiple init scripts and/or build scripts applying the plugin."
                )
            );
        }
    }

    private Set<String> getVersions() {
        return Collections.unmodifiableSet(versions);
    }

    private String getFirstVersion() {
        return versions.iterator().next();
    }
}
