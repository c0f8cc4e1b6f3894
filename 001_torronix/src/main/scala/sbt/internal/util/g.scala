package sbt.internal.util

import sbt.Keys.taskDefinitionKey
import sbt.Task

/** The name a task is shown with: its own name, else the label of the key that defines it. */
object g {
  def a(task: Task[_]): String =
    task.info.name
      .orElse(task.info.get(taskDefinitionKey).map(_.key.label))
      .orNull
}
