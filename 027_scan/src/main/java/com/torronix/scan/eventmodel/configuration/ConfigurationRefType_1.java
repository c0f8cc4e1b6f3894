package com.torronix.scan.eventmodel.configuration;

import com.torronix.scan.eventmodel.PluginVersion;

/**
 * What configuration runs in. The order is not in the files; the one taken follows the build's
 * course: settings, buildSrc, scripts, projects, the task graph, tasks.
 */
@PluginVersion(since = "3.0")
public enum ConfigurationRefType_1 {
    EVALUATE_SETTINGS,
    BUILD_SRC_BUILD,
    SCRIPT_APPLICATION,
    PROJECT_EVALUATION,
    TASK_GRAPH_CALCULATION,
    TASK
}
