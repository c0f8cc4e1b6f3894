/*
 * Holds one primitive flag, uploadInBackground, set once through the Jackson constructor. Because
 * it is primitive it is never null, so a reader can use it without a check.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.model.Reportable;

@Inspected(version = "3.3.1")
@SchemaVersion(version = "1.6")
public class BuildScanUploadSettings implements Reportable {
  public final boolean uploadInBackground;

  @JsonCreator
  public BuildScanUploadSettings(boolean uploadInBackground) {
    this.uploadInBackground = uploadInBackground;
  }

  @Override
  public String toString() {
    return "MvnBuildScanUploadSettings_1_0{" +
        "uploadInBackground=" + uploadInBackground +
        '}';
  }
}
