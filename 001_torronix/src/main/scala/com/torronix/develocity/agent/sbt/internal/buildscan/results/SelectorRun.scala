package com.torronix.develocity.agent.sbt.internal.buildscan.results

import com.torronix.scan.plugin.internal.f.a
import com.torronix.scan.plugin.internal.f.b
import sbt.testing.NestedSuiteSelector
import sbt.testing.NestedTestSelector
import sbt.testing.Selector
import sbt.testing.SuiteSelector
import sbt.testing.TestSelector
import sbt.testing.TestWildcardSelector

private[internal] class SelectorRun(testSuiteId: Long,
                                    selector: Selector,
                                    runCount: Long) extends b {

  /**
   * Taken once, when the run is built.
   */
  private val sequenceNumber: Long = RunRegistry.getRunStore.c(this).a

  def getSequenceNumber: Long = sequenceNumber

  // writes the suite, the selector's kind and details, and the run count
  override def a(spec: a): Unit = {
    spec.a(testSuiteId)
    selector match {
      case sel: TestSelector =>
        spec.a("TestSelector")
        spec.a(sel.testName())
      case sel: NestedTestSelector =>
        spec.a("NestedTestSelector")
        spec.a(sel.suiteId())
        spec.a(sel.testName())
      case sel: NestedSuiteSelector =>
        spec.a("NestedSuiteSelector")
        spec.a(sel.suiteId())
      case _: SuiteSelector =>
        spec.a("SuiteSelector")
      case sel: TestWildcardSelector =>
        spec.a("TestWildcardSelector")
        spec.a(sel.testWildcard())
    }
    // Tells repeated runs of the same suite and selector apart.
    spec.a(runCount)
  }
}
