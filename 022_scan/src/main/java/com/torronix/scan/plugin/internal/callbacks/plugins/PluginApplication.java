package com.torronix.scan.plugin.internal.callbacks.plugins;

import com.torronix.scan.plugin.internal.source.SourceInfo;

/**
 * One plugin application, attached to its build operation: the id of its started event, which its
 * finished event repeats, and what the plugin was applied to.
 */
final class PluginApplication {

    private final long id;
    final Target target;

    PluginApplication(SourceInfo sourceInfo, Target target) {
        this.id = sourceInfo.nextId();
        this.target = target;
    }

    long eventId() {
        return id;
    }

    long applicationId() {
        return id;
    }

    static final class Target {
        final String targetType;
        final String targetPath;
        final String buildPath;
        final String pluginClassName;
        final Object operationId;

        Target(String targetType, String targetPath, String buildPath, String pluginClassName, Object operationId) {
            this.targetType = targetType;
            this.targetPath = targetPath;
            this.buildPath = buildPath;
            this.pluginClassName = pluginClassName;
            this.operationId = operationId;
        }
    }
}
