/*
 * Receives a worker's test lifecycle: configuration with a project scope and class infos, a start
 * time, suite start and finish, each finished case, and a final finish per project Info.
 */
package com.torronix.develocity.agent.sbt.internal.buildscan.results

import com.torronix.develocity.agent.sbt.internal.listeners.WorkerActor.Info
import com.torronix.develocity.agent.sbt.internal.listeners.{TestCaseFinished, TestSuiteFinished, TestSuiteStarted}
import sbt.Scope

trait WorkerEventSink {
  def configure(projectScope: Scope, infos: TestClassInfos): Unit
  def recordStart(projectScope: Scope, startTime: Long): Unit
  def suiteStarted(project: Info, event: TestSuiteStarted): Unit
  def caseFinished(project: Info, event: TestCaseFinished): Unit
  def suiteFinished(project: Info, event: TestSuiteFinished): Unit
  def finish(project: Info): Unit
}
