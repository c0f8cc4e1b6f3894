/*
 * Carries the list of goals requested for a build, built by Jackson and printed by toString.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.Reportable;

import java.util.List;

@Inspected(version = "3.3.1")
@SchemaVersion(version = "1.0")
public class BuildRequestedGoals implements Reportable {
  public final List<String> goals;

  @JsonCreator
  public BuildRequestedGoals(List<String> goals) {
    // Unlike the other list fields in these events, goals goes through Preconditions2.nonNull
    // before copyList, so a null list meets that check first.
    this.goals = Preconditions2.copyList(Preconditions2.nonNull(goals));
  }

  @Override
  public String toString() {
    return "MvnBuildRequestedGoals_1_0{" +
        "goals=" + goals +
        '}';
  }
}
