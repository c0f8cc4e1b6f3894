/*
 * Module coordinate identity: group, module and version from ModuleCoordinates plus an optional
 * Long variant id. Jackson builds it through the public constructor. The protected constructor
 * lets subclasses such as ModuleVariant reuse the coordinates and leave the variant empty.
 */
package com.torronix.scan.resolution;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.model.Describe;
import com.torronix.scan.model.Inspected;
import com.torronix.scan.model.gradle.GradlePluginEventData;

@GradlePluginEventData(since = "2.4", until = "3.1")
public class ModuleVersionId extends ModuleCoordinates {

  @Describe("When the identity is not variant-specific, or in version 1.2")
  public final Long variant;

  @JsonCreator
  public ModuleVersionId(String group, String module, String version, @Describe @Inspected Long variant) {
    super(group, module, version);
    this.variant = variant;
  }

  /**
   * For subclasses that hold their variant in another field; variant stays null, so the inherited
   * equals and hashCode treat it as absent.
   */
  protected ModuleVersionId(String group, String module, String version) {
    super(group, module, version);
    this.variant = null;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Compares classes exactly, so a subclass instance never equals a plain ModuleVersionId.
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    ModuleVersionId that = (ModuleVersionId) o;

    // A null variant matches only null; otherwise Long.equals compares the values.
    return variant != null ? variant.equals(that.variant) : that.variant == null;

  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Long.hashCode folds the high and low 32 bits. Variant 5 hashes to 5, so a parent hash of 4
    // gives 31*4+5 = 129.
    result = 31 * result + (variant != null ? variant.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "ModuleComponentIdentity_1_1{" +
      "variant=" + variant +
      ", group='" + group + '\'' +
      ", module='" + module + '\'' +
      ", version='" + version + '\'' +
      '}';
  }
}
