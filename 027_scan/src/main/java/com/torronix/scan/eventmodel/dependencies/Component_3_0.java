/*
 * Immutable graph node that uses int references for its identity, its dependencies and its
 * selection reasons, plus an optional repository hash id. The constructor rejects null lists and
 * null elements in either list; repositoryId may be null. equals and hashCode cover all four
 * fields and compare the lists element by element, in order.
 */
package com.torronix.scan.eventmodel.dependencies;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.HashId;
import com.torronix.scan.eventmodel.Nullable;
import com.torronix.scan.eventmodel.PluginVersion;
import com.torronix.scan.eventmodel.Preconditions;

import java.util.List;

@PluginVersion(since = "3.2")
public class Component_3_0 {

  public final List<Integer> dependencies;

  @Nullable("when the component was not sourced from a repository, or for Gradle < 4.10")
  public final Long repositoryId;

  public final List<Integer> selectionReasons;

  public final int identity;

  @JsonCreator
  public Component_3_0(int identity,
                       List<Integer> dependencies,
                       @Nullable @HashId Long repositoryId,
                       List<Integer> selectionReasons) {
    this.identity = identity;
    // checkNotNull runs first so the element check always receives a list; the same pattern is
    // used for selectionReasons below.
    this.dependencies = Preconditions.checkNonNullValues(Preconditions.checkNotNull(dependencies));
    this.repositoryId = repositoryId;
    this.selectionReasons = Preconditions.checkNonNullValues(Preconditions.checkNotNull(selectionReasons));
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Component_3_0 that = (Component_3_0) o;

    if (!dependencies.equals(that.dependencies)) return false;
    if (repositoryId != null ? !repositoryId.equals(that.repositoryId) : that.repositoryId != null) return false;
    if (!selectionReasons.equals(that.selectionReasons)) return false;
    return identity == that.identity;
  }

  @Override
  public int hashCode() {
    int result = dependencies.hashCode();
    result = 31 * result + (repositoryId != null ? repositoryId.hashCode() : 0);
    result = 31 * result + selectionReasons.hashCode();
    // Example: empty lists (hash 1 each), no repository and identity 5 give 1, then 31, 962, and
    // finally 31*962+5 = 29827.
    result = 31 * result + identity;
    return result;
  }

  @Override
  public String toString() {
    return "Component_3_0{" +
        "dependencies=" + dependencies +
        ", repositoryId=" + repositoryId +
        ", selectionReasons=" + selectionReasons +
        ", identityIndex=" + identity +
        '}';
  }
}
