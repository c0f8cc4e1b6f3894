/*
 * Reads a task's scoped key from its info attributes, and builds a placeholder name from the
 * task's identity hash.
 */
package com.torronix.develocity.agent.sbt.internal

import sbt.Keys._
import sbt.Def.ScopedKey
import sbt.Task

object TaskKeys {
  def taskScopedKey(task: Task[_]): Option[ScopedKey[_]] = {
    task.info.get(taskDefinitionKey)
  }

  def anonymousName(task: Task[_]): String = {
    val hash = System.identityHashCode(task).toHexString
    s"<anon-$hash>"
  }
}
