/*
 * Resolved component in indexed form. It holds an int index for its identity, required Integer
 * lists of dependencies and selection reasons, and an optional Long repository id. Equality and
 * hashing cover all four fields.
 */
package com.torronix.scan.resolution;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.Describe;
import com.torronix.scan.model.Inspected;
import com.torronix.scan.model.gradle.GradlePluginEventData;

import java.util.List;

@GradlePluginEventData(since = "3.2")
public class ResolvedComponentIndexed {
  public final List<Integer> dependencies;

  @Describe("when the component was not sourced from a repository, or for Gradle < 4.10")
  public final Long repositoryId;

  public final List<Integer> selectionReasons;

  /**
   * Filled from the constructor argument named identity.
   */
  public final int identityIndex;

  @JsonCreator
  public ResolvedComponentIndexed(int identity, List<Integer> dependencies, @Describe @Inspected Long repositoryId, List<Integer> selectionReasons) {
    this.identityIndex = identity;
    this.dependencies = Preconditions2.unmodifiable(Preconditions2.checkNotNull(dependencies));
    this.repositoryId = repositoryId;
    // Both lists are required, so selectionReasons is never null, though it may be empty.
    this.selectionReasons = Preconditions2.unmodifiable(Preconditions2.checkNotNull(selectionReasons));
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    ResolvedComponentIndexed that = (ResolvedComponentIndexed) o;
    if (!dependencies.equals(that.dependencies)) return false;
    // A null repository id matches only null.
    if (repositoryId != null ? !repositoryId.equals(that.repositoryId) : that.repositoryId != null) return false;
    if (!selectionReasons.equals(that.selectionReasons)) return false;
    return identityIndex == that.identityIndex;
  }

  @Override
  public int hashCode() {
    // With empty lists (hash 1), a null repository id and index 5, the steps are 1, 31, 31*31+1 =
    // 962, then 31*962+5 = 29827.
    int result = dependencies.hashCode();
    result = 31 * result + (repositoryId != null ? repositoryId.hashCode() : 0);
    result = 31 * result + selectionReasons.hashCode();
    result = 31 * result + identityIndex;
    return result;
  }

  @Override
  public String toString() {
    return "Component_3_0{" +
      "dependencies=" + dependencies +
      ", repositoryId=" + repositoryId +
      ", selectionReasons=" + selectionReasons +
      ", identityIndex=" + identityIndex +
      '}';
  }
}
