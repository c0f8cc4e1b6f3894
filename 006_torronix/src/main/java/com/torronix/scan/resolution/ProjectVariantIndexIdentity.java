/*
 * Project identity that keeps the build and project paths but carries its variant as an Integer
 * variantIndex instead of the inherited Long. Jackson selects it under the name
 * ProjectComponentIdentity_1_3.
 */
package com.torronix.scan.resolution;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.model.Describe;
import com.torronix.scan.model.gradle.GradlePluginEventData;

@GradlePluginEventData(since = "3.2")
public class ProjectVariantIndexIdentity extends ProjectVariantIdentity {

  @Describe("When the identity is not variant-specific")
  public final Integer variantIndex;

  @JsonCreator
  public ProjectVariantIndexIdentity(String buildPath, String projectPath, @Describe Integer variantIdx) {
    // Uses the protected parent constructor, so the inherited variant is always null for this
    // class.
    super(buildPath, projectPath);
    this.variantIndex = variantIdx;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // The getClass check keeps this from equaling a ProjectVariantIdentity built from the same
    // paths.
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;
    ProjectVariantIndexIdentity that = (ProjectVariantIndexIdentity) o;
    // A null index is equal only to another null index.
    return variantIndex != null ? variantIndex.equals(that.variantIndex) : that.variantIndex == null;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // For example, parent hash 20 and index 4 give 31*20+4 = 624.
    result = 31 * result + (variantIndex != null ? variantIndex.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "ProjectComponentIdentity_1_3{" +
      "variantIdx=" + variantIndex +
      ", variant=" + variant +
      ", buildPath='" + buildPath + '\'' +
      ", projectPath='" + projectPath + '\'' +
      '}';
  }
}
