/*
 * Records a single on-or-off setting for snapshots of input files, with no id. The value is a
 * primitive boolean, so it cannot be null and is stored as given.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

@GradleVersion(since = "5.0")
@PluginVersion(since = "2.1")
public class TaskInputsFileSnapshotSetting_1_0 implements EventData {

    public final boolean enabled;

    @JsonCreator
    public TaskInputsFileSnapshotSetting_1_0(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        return "TaskInputsFileSnapshotSetting_1_0{" +
            "enabled=" + enabled +
            '}';
    }

}
