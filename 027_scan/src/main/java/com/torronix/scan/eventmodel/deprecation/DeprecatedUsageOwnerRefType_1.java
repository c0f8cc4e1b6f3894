package com.torronix.scan.eventmodel.deprecation;

import com.torronix.scan.eventmodel.PluginVersion;

/**
 * What a deprecated usage is attributed to: the constants the files name. The format writes the
 * constant by its ordinal and reads an omitted one as PLUGIN, so PLUGIN is at ordinal zero; TASK
 * (named by 011 TaskEventsHandler) follows.
 */
@PluginVersion(since = "2.2")
public enum DeprecatedUsageOwnerRefType_1 {
    PLUGIN,
    TASK
}
