/*
 * Result of resolving one configuration in object form. It holds a success flag, the full
 * ResolvedComponent objects and the dependency records in two lists, and compares all three by
 * value.
 */
package com.torronix.scan.resolution;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.gradle.GradlePluginEventData;

import java.util.List;

@GradlePluginEventData(since = "1.0", until = "1.2")
public final class ResolutionResult {

  public final boolean successful;
  /**
   * These two fields are not final, and only the constructor checks them for null. Any later
   * assignment must keep them non-null, because equals and hashCode call them directly.
   */
  public List<ResolvedComponent> components;
  public List<ResolutionDependency> dependencies;

  @JsonCreator
  public ResolutionResult(boolean successful,
                          List<ResolvedComponent> components,
                          List<ResolutionDependency> dependencies) {
    this.successful = successful;
    this.components = Preconditions2.checkNotNull(components);
    this.dependencies = Preconditions2.checkNotNull(dependencies);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    ResolutionResult that = (ResolutionResult) o;
    // List.equals is order-sensitive, so the same components in a different order make the results
    // unequal.
    return successful == that.successful
      && components.equals(that.components)
      && dependencies.equals(that.dependencies);
  }

  @Override
  public int hashCode() {
    // The flag seeds the hash. With successful true and both lists empty (an empty List hashes to
    // 1), the steps are 1, then 31*1+1 = 32, then 31*32+1 = 993.
    int result = successful ? 1 : 0;
    result = 31 * result + components.hashCode();
    result = 31 * result + dependencies.hashCode();
    return result;
  }

  @Override
  public String toString() {
    return "ConfigurationResolutionResult_1_0{" +
      "successful=" + successful +
      ", components=" + components +
      ", dependencies=" + dependencies +
      '}';
  }

}
