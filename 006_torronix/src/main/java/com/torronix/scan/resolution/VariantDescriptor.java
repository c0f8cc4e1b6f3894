/*
 * Descriptor identity built from the display name and class name of DisplayDescriptor plus an
 * optional Long variant id. Jackson uses the public constructor. The protected constructor lets
 * IndexedDescriptor reuse the names and leave variant null.
 */
package com.torronix.scan.resolution;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.model.Describe;
import com.torronix.scan.model.Inspected;
import com.torronix.scan.model.gradle.GradlePluginEventData;

@GradlePluginEventData(since = "2.4", until = "3.1")
public class VariantDescriptor extends DisplayDescriptor {
  @Describe("When the identity is not variant-specific, or in version 1.2")
  public final Long variant;

  @JsonCreator
  public VariantDescriptor(String displayName, String className, @Describe @Inspected Long variant) {
    super(displayName, className);
    this.variant = variant;
  }

  /**
   * For subclasses that keep their variant in another field; variant stays null, so it plays no
   * part in their equality.
   */
  protected VariantDescriptor(String displayName, String className) {
    super(displayName, className);
    this.variant = null;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // The exact class must match, so an IndexedDescriptor never equals a VariantDescriptor with
    // the same names.
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    VariantDescriptor that = (VariantDescriptor) o;
    // A null variant matches only null; otherwise the values compare by Long.equals.
    return variant != null ? variant.equals(that.variant) : that.variant == null;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // For example, parent hash 12 and variant 1 give 31*12+1 = 373, while a null variant gives
    // 372.
    result = 31 * result + (variant != null ? variant.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "UnknownTypeComponentIdentity_1_1{" +
      "variant=" + variant +
      ", displayName='" + displayName + '\'' +
      ", className='" + className + '\'' +
      '}';
  }
}
