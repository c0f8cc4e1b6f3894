package com.torronix.scan.eventmodel.output;

import com.torronix.scan.eventmodel.PluginVersion;

/**
 * What produced a line of output. The scan format writes the constant by its ordinal: the order is
 * not in the files; the one taken is the order the owners came in, tasks before the planned
 * transform steps of the execution plan.
 */
@PluginVersion(since = "1.13")
public enum OutputOwnerRefType_1 {
    TASK,
    PLANNED_TRANSFORM_STEP
}
