/*
 * Identifies one run of a test selector within a suite and writes that identity into a hasher. On
 * construction it asks the shared run store for an id, which it keeps as its sequence number.
 */
package com.torronix.develocity.agent.sbt.internal.buildscan.results

import com.torronix.scan.plugin.internal.index.{Hashable, Hasher}
import sbt.testing.NestedSuiteSelector
import sbt.testing.NestedTestSelector
import sbt.testing.Selector
import sbt.testing.SuiteSelector
import sbt.testing.TestSelector
import sbt.testing.TestWildcardSelector

private[internal] class SelectorRun(testSuiteId: Long,
                                    selector: Selector,
                                    runCount: Long) extends Hashable {

  /**
   * Each construction consults the run store, so building a SelectorRun has an effect beyond the
   * new object.
   */
  private val sequenceNumber: Long = RunRegistry.getRunStore.getOrAssign(this).id

  def getSequenceNumber: Long = sequenceNumber

  // writes the suite, the selector's kind and details, and the run count
  override def applyTo(spec: Hasher): Unit = {
    spec.putLong(testSuiteId)
    // The kind name goes first so that, for example, a TestSelector and a NestedSuiteSelector
    // carrying the same string still write different values.
    selector match {
      case sel: TestSelector =>
        spec.putString("TestSelector")
        spec.putString(sel.testName())
      case sel: NestedTestSelector =>
        spec.putString("NestedTestSelector")
        spec.putString(sel.suiteId())
        spec.putString(sel.testName())
      case sel: NestedSuiteSelector =>
        spec.putString("NestedSuiteSelector")
        spec.putString(sel.suiteId())
      case _: SuiteSelector =>
        spec.putString("SuiteSelector")
      case sel: TestWildcardSelector =>
        spec.putString("TestWildcardSelector")
        spec.putString(sel.testWildcard())
    }
    // The run count keeps repeated runs of one selector in one suite apart.
    spec.putLong(runCount)
  }
}
