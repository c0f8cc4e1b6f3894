/*
 * Bundles the results of dependency resolution as four lists: component identities, dependencies,
 * components and failure ids. Jackson builds it through the annotated constructor, each list goes
 * through Preconditions2.copyList, and none of them carries @Describe.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.Reportable;
import com.torronix.scan.maven.resolution.Component;
import com.torronix.scan.maven.resolution.ComponentDependency;
import com.torronix.scan.maven.resolution.ComponentIdentity;

import java.util.List;

@Inspected(version = "3.3.1")
@SchemaVersion(version = "1.4")
public class DependencyResolutionData implements Reportable {
  public final List<ComponentIdentity> identities;
  public final List<ComponentDependency> dependencies;
  public final List<Component> components;
  public final List<Long> failureIds;

  @JsonCreator
  public DependencyResolutionData(List<ComponentIdentity> identities, List<ComponentDependency> dependencies, List<Component> components, List<Long> failureIds) {
    // Each list is handled on its own: nothing checks that sizes match or that dependencies refer
    // to listed identities, so a reader joining them must cope with entries that have no match.
    this.identities = Preconditions2.copyList(identities);
    this.dependencies = Preconditions2.copyList(dependencies);
    this.components = Preconditions2.copyList(components);
    this.failureIds = Preconditions2.copyList(failureIds);
  }

  @Override
  public String toString() {
    return "MvnDependencyResolutionData_1_0{" +
        "identities=" + identities +
        ", dependencies=" + dependencies +
        ", components=" + components +
        ", failureIds=" + failureIds +
        '}';
  }
}
