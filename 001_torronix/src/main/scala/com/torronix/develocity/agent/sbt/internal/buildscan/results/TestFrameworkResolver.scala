/*
 * Maps a framework implementation class name to a TestFramework by checking sbt's known class
 * names in order, so the first match wins and unknown names give Other.
 */
package com.torronix.develocity.agent.sbt.internal.buildscan.results

import com.torronix.develocity.agent.sbt.internal.buildscan.results.TestFramework._
import sbt.TestFrameworks

object TestFrameworkResolver {
  def resolve(name: String): TestFramework =
    if (TestFrameworks.JUnit.implClassNames.contains(name)) JUnit4
    else if (TestFrameworks.MUnit.implClassNames.contains(name)) MUnit
    else if (TestFrameworks.ScalaCheck.implClassNames.contains(name)) ScalaCheck
    else Other
}
