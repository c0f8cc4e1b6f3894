/*
 * Holds one flag telling whether the build scan upload runs in the background, set once by the
 * single-argument constructor and shown by toString.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

@GradleVersion(since = "5.0")
@PluginVersion(since = "3.4")
public class BuildScanUploadSettings_1_0 implements EventData {

    public final boolean uploadInBackground;

    @JsonCreator
    public BuildScanUploadSettings_1_0(boolean uploadInBackground) {
        this.uploadInBackground = uploadInBackground;
    }

    @Override
    public String toString() {
        return "BuildScanUploadSetting_1_0{"
            + "uploadInBackground=" + uploadInBackground
            + '}';
    }

}
