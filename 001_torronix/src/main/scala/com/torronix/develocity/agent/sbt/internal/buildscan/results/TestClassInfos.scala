/*
 * Answers per-class questions about framework, forking and fork options from a map keyed by test
 * class name.
 */
package com.torronix.develocity.agent.sbt.internal.buildscan.results

import com.torronix.develocity.agent.sbt.internal.buildscan.FileRefFactory
import com.torronix.develocity.agent.sbt.internal.buildscan.taskdetails.{ForkOptionsMapper, ForkOptionsStore}
import com.torronix.develocity.agent.sbt.internal.buildscan.results.TestClassInfos._
import sbt.Tests

class TestClassInfos(infos: Map[String, TestClassInfo]) {
  /**
   * A class missing from the map gets Other.
   */
  def frameworkFor(className: String): TestFramework = infos.get(className).map(_.framework).getOrElse(TestFramework.Other)
  /**
   * A class missing from the map counts as forked, since forall on an empty Option is true.
   */
  def isForked(className: String): Boolean = infos.get(className).forall(_.runPolicy != Tests.InProcess)
  /**
   * Only a SubProcess policy yields options, mapped from its fork config. In-process or unknown
   * classes give None.
   */
  def forkOptionsFor(className: String, fileRefFactory: FileRefFactory): Option[ForkOptionsStore] = infos.get(className).collectFirst {
    case TestClassInfo(policy:Tests.SubProcess, _) => ForkOptionsMapper(policy.config, fileRefFactory)
  }
}
object TestClassInfos {

  private[internal] case class TestClassInfo(runPolicy: Tests.TestRunPolicy, framework: TestFramework)
}
