/*
 * Visitor that records the version of each visited plugin class whose name matches the
 * descriptor's class. Versions are de-duplicated and kept in first-seen order. Callers read them
 * as an unmodifiable view or take only the first entry.
 */
package com.torronix.scan.plugin.internal;

import com.torronix.scan.plugin.internal.capture.callbacks.plugins.metadata.PluginMetadata;
import com.torronix.scan.plugin.internal.capture.callbacks.plugins.metadata.PluginMetadataExtractor;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class PluginVersionCollector implements PluginClassVisitor {
    final PluginDescriptor pluginFacade;
    private final PluginMetadataExtractor pluginMetadataExtractor;

    PluginVersionCollector(PluginDescriptor pluginFacade, PluginMetadataExtractor pluginMetadataExtractor) {
        this.pluginFacade = pluginFacade;
        this.pluginMetadataExtractor = pluginMetadataExtractor;
    }

    private final Set<String> versions = new LinkedHashSet<>();

    Set<String> getVersions() {
        return Collections.unmodifiableSet(versions);
    }

    String getFirstVersion() {
        // Throws NoSuchElementException when no matching class has been visited yet.
        return versions.iterator().next();
    }

    @Override
    public void visitPluginClass(Class<?> pluginClass) {
        // Matching by name lets a class loaded by another class loader still match.
        if (pluginClass.getName().equals(pluginFacade.pluginClass.getName())) {
            PluginMetadata metadata = pluginMetadataExtractor.extract(pluginClass);
            String inferredVersion = metadata.pluginVersion;
            // A missing version is recorded as "unknown-version", so each match adds one entry
            // unless that value is already present.
            versions.add(inferredVersion != null ? inferredVersion : "unknown-version");
        }
    }
}
