/*
 * Reacts to the start of each apply-plugin operation. It looks the plugin class name up in the
 * registry and, for an Android type, queues an applied event.
 */
package com.torronix.scan.plugin.internal.capture.android;

import com.torronix.scan.eventmodel.android.AndroidPluginType_1;
import com.torronix.scan.plugin.internal.event.EventWriter;
import com.torronix.scan.plugin.internal.operations.OperationCallback;
import com.torronix.scan.plugin.internal.operations.OperationNode;

import org.gradle.api.internal.plugins.ApplyPluginBuildOperationType;

final class ApplyPluginOperationListener extends OperationCallback {

    private EventWriter publisher;

    ApplyPluginOperationListener(EventWriter publisher) {
        this.publisher = publisher;
    }

    @Override
    public void onStarted(OperationNode node, Object operationDetails) {
        // The cast relies on the registration in ApplyPluginListener being made for
        // ApplyPluginBuildOperationType.Details.
        ApplyPluginBuildOperationType.Details details = (ApplyPluginBuildOperationType.Details) operationDetails;
        AndroidPluginType_1 pluginType = AndroidPluginRegistry.pluginTypesByClassName.get(details.getPluginClass().getName());
        if (pluginType != null) {
            // Uses the operation's start time and target path, plus the plugin class's own loader
            // for the later version read.
            AndroidPluginRegistry.dispatchPluginApplied(this.publisher, ApplyPluginListener.LOG, node.getStartTime(), details.getPluginClass().getClassLoader(), pluginType, details.getTargetPath());
        }
    }

}
