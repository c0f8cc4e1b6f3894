package com.torronix.develocity.agent.sbt.internal

import sbt.Def.ScopedKey
import sbt.Task

/** The registration of a task under a key of its own, if it has one. */
object TaskRegistrations {
  def lookup(task: Task[_]): Option[ScopedKey[_]] = TaskKeys.taskScopedKey(task)
}
