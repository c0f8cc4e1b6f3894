package com.torronix.scan.plugin.internal.capture.transform;

import com.torronix.scan.plugin.internal.artifacttransform.ArtifactTransformEventSink;
import com.torronix.scan.plugin.internal.events.BuildEventSink;
import com.torronix.scan.plugin.internal.graph.node.ExecutionStore;
import com.torronix.scan.plugin.internal.service.settings.SettingsFinalization;

/**
 * What the transform capturers of one build share: the sink their events go through, held back
 * until the capture settings are final, and the ids of the planned steps and executions.
 */
public final class TransformState {
    public final ArtifactTransformEventSink eventSink;
    public final ExecutionStore executionStore = new ExecutionStore();

    public TransformState(BuildEventSink eventSink, SettingsFinalization settingsFinalization) {
        this.eventSink = new ArtifactTransformEventSink(eventSink);
        settingsFinalization.onFinalized(this.eventSink);
    }
}
