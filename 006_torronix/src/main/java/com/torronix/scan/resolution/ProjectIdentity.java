/*
 * Project identity made of one project path. Jackson selects it under the name
 * ProjectComponentIdentity_1_0, and the path alone decides equality and the hash code.
 */
package com.torronix.scan.resolution;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.gradle.GradlePluginEventData;

@GradlePluginEventData(since = "1.0", until = "1.11")
public class ProjectIdentity implements ComponentIdentity {
  public final String projectPath;

  @JsonCreator
  public ProjectIdentity(String projectPath) {
    // equals and hashCode use projectPath with no null guard, so they rely on this check keeping
    // null out.
    this.projectPath = Preconditions2.checkNotNull(projectPath);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    ProjectIdentity that = (ProjectIdentity) o;
    return projectPath.equals(that.projectPath);
  }

  @Override
  public int hashCode() {
    // Equal paths give equal hashes, which matches equals.
    return projectPath.hashCode();
  }

  @Override
  public String toString() {
    return "ProjectComponentIdentity_1_0{" +
      "projectPath=" + projectPath +
      '}';
  }
}
