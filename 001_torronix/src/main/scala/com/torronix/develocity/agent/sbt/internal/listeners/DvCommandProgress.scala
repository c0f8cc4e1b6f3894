package com.torronix.develocity.agent.sbt.internal.listeners

import com.torronix.develocity.agent.sbt.internal.BuildContextAccess
import sbt.{ExecuteProgress2, State}

/** Task progress plus the start and end of each command, which open and close the build scan. */
class DvCommandProgress(contextAccess: BuildContextAccess) extends DvTaskProgress(contextAccess) with ExecuteProgress2 {

  override def beforeCommand(cmd: String, state: State): Unit = contextAccess.beforeCommand(cmd, state)

  override def afterCommand(cmd: String, result: Either[Throwable, State]): Unit = contextAccess.afterCommand(cmd, result)
}
