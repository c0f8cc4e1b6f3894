/*
 * Descriptor identity that keeps VariantDescriptor's display and class names but carries its
 * variant as an Integer variantIndex instead of the inherited Long. Jackson selects it under the
 * name UnknownTypeComponentIdentity_1_2.
 */
package com.torronix.scan.resolution;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.model.Describe;
import com.torronix.scan.model.gradle.GradlePluginEventData;

@GradlePluginEventData(since = "3.2")
public class IndexedDescriptor extends VariantDescriptor {

  @Describe("When the identity is not variant-specific")
  public final Integer variantIndex;

  @JsonCreator
  public IndexedDescriptor(String displayName, String className, @Describe Integer variantIdx) {
    // Calls the two-argument parent constructor, so the inherited variant is always null for this
    // type and only variantIndex holds a value.
    super(displayName, className);
    this.variantIndex = variantIdx;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // The getClass check keeps this from equaling a VariantDescriptor that has the same names and
    // a null variant.
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;
    IndexedDescriptor that = (IndexedDescriptor) o;
    return variantIndex != null ? variantIndex.equals(that.variantIndex) : that.variantIndex == null;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Integer.hashCode is the value itself, so parent hash 10 and index 3 give 31*10+3 = 313. A
    // null index adds 0, the same as index 0, and equals still tells those two cases apart.
    result = 31 * result + (variantIndex != null ? variantIndex.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "UnknownTypeComponentIdentity_1_2{" +
      "variantIdx=" + variantIndex +
      ", variant=" + variant +
      ", displayName='" + displayName + '\'' +
      ", className='" + className + '\'' +
      '}';
  }
}
