/*
 * Project identity made of the build path and project path from ProjectBuildIdentity plus an
 * optional Long variant id. Jackson uses the public constructor. The protected constructor serves
 * subclasses such as ProjectVariantIndexIdentity, which keep their variant in another field.
 */
package com.torronix.scan.resolution;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.model.Describe;
import com.torronix.scan.model.Inspected;
import com.torronix.scan.model.gradle.GradlePluginEventData;

@GradlePluginEventData(since = "2.4", until = "3.1")
public class ProjectVariantIdentity extends ProjectBuildIdentity {

  @Describe("When the identity is not variant-specific, or in version 1.3")
  public final Long variant;

  @JsonCreator
  public ProjectVariantIdentity(String buildPath, String projectPath, @Describe @Inspected Long variant) {
    super(buildPath, projectPath);
    this.variant = variant;
  }

  /**
   * Leaves variant null, so the inherited equals and hashCode see no variant for subclasses built
   * this way.
   */
  protected ProjectVariantIdentity(String buildPath, String projectPath) {
    super(buildPath, projectPath);
    this.variant = null;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Exact class match: a ProjectVariantIndexIdentity never equals a ProjectVariantIdentity, even
    // with the same paths and a null variant.
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    ProjectVariantIdentity that = (ProjectVariantIdentity) o;
    // A null variant matches only null, and a non-null variant compares by value.
    return variant != null ? variant.equals(that.variant) : that.variant == null;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // For example, parent hash 7 and variant 3 give 31*7+3 = 220; a null variant adds 0.
    result = 31 * result + (variant != null ? variant.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "ProjectComponentIdentity_1_2{" +
      "variant=" + variant +
      ", buildPath='" + buildPath + '\'' +
      ", projectPath='" + projectPath + '\'' +
      '}';
  }
}
