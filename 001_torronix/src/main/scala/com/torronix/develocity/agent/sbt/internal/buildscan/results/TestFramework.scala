/*
 * A closed set of test frameworks that the results code tells apart, with Other for everything
 * else.
 */
package com.torronix.develocity.agent.sbt.internal.buildscan.results

import sbt.testing.TestSelector

sealed trait TestFramework

object TestFramework {

  case object JUnit4 extends TestFramework

  case object MUnit extends TestFramework {
    def isLifecycleSelector(suiteName: String, selector: TestSelector): Boolean = {
      // For suite a.B, a test named a.B.beforeAll or a.B.afterAllX matches, while a plain
      // beforeAll does not.
      val prefix = suiteName + "."
      selector.testName().startsWith(prefix + "beforeAll") || selector.testName().startsWith(prefix + "afterAll")
    }
  }

  case object Other extends TestFramework

  case object ScalaCheck extends TestFramework

}
