/*
 * Module identity that keeps the group, module and version of ModuleVersionId but carries its
 * variant as an Integer variantIndex. Jackson selects it under the name
 * ModuleComponentIdentity_1_2.
 */
package com.torronix.scan.resolution;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.model.Describe;
import com.torronix.scan.model.gradle.GradlePluginEventData;

@GradlePluginEventData(since = "3.2")
public class ModuleVariant extends ModuleVersionId {

  @Describe("When the identity is not variant-specific")
  public final Integer variantIndex;

  @JsonCreator
  public ModuleVariant(String group, String module, String version, @Describe Integer variantIdx) {
    // Goes through the protected parent constructor, so the inherited Long variant is always null
    // here; toString still prints it.
    super(group, module, version);
    this.variantIndex = variantIdx;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // The exact class must match, so a ModuleVersionId with the same coordinates is never equal to
    // this.
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;
    ModuleVariant that = (ModuleVariant) o;
    // A null index is equal only to another null index.
    return variantIndex != null ? variantIndex.equals(that.variantIndex) : that.variantIndex == null;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // For example, parent hash 100 and index 2 give 31*100+2 = 3102.
    result = 31 * result + (variantIndex != null ? variantIndex.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "ModuleComponentIdentity_1_2{" +
      "variantIdx=" + variantIndex +
      ", variant=" + variant +
      ", group='" + group + '\'' +
      ", module='" + module + '\'' +
      ", version='" + version + '\'' +
      '}';
  }
}
