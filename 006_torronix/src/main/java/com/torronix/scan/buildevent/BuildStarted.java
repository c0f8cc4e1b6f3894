/*
 * Marker event with no fields and no declared constructor; toString always returns
 * MvnBuildStarted_1_0{}.
 */
package com.torronix.scan.buildevent;

import com.torronix.scan.model.Reportable;

@Inspected(version = "3.3.1")
@SchemaVersion(version = "1.0")
public class BuildStarted implements Reportable {
  @Override
  public String toString() {
    return "MvnBuildStarted_1_0{" +
        '}';
  }
}
