/*
 * Reasons a component may be selected during resolution, in an enum of six constants; the last
 * three are tagged with a later since value than the first three.
 */
package com.torronix.scan.resolution;

import com.torronix.scan.model.gradle.GradlePluginEventData;

@GradlePluginEventData(since = "1.0")
public enum SelectionReason {

  @GradlePluginEventData(since = "1.0")
  FORCED,
  @GradlePluginEventData(since = "1.0")
  CONFLICT_RESOLUTION,
  @GradlePluginEventData(since = "1.0")
  SELECTED_BY_RULE,

  @GradlePluginEventData(since = "1.12")
  COMPOSITE_SUBSTITUTION,
  @GradlePluginEventData(since = "1.12")
  CONSTRAINT,

  @GradlePluginEventData(since = "1.12")
  UNKNOWN,
}
