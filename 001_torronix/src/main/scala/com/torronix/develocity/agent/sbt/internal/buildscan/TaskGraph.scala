package com.torronix.develocity.agent.sbt.internal.buildscan

import java.io.File
import java.net.URI
import java.util.concurrent.ConcurrentHashMap

import com.torronix.develocity.agent.sbt.internal.listeners.WorkerActor
import com.torronix.scan.eventmodel.sbt.task.SbtScopedKeysData_1_0
import com.torronix.scan.plugin.internal.events.EventSink
import com.torronix.scan.plugin.internal.events.time.Timestamp
import sbt.Def.ScopedKey
import sbt.util.Logger
import sbt.{Project, Scope, State, Task}

/** A task as the scan knows it. */
final class TaskNode(val hashable: ScopeResolver#HashableTask) {
  def scopes: Seq[Scope] = hashable.getScope.toSeq
  def scopedKey: Option[ScopedKey[_]] = hashable.getScopedKey.map(_.asInstanceOf[ScopedKey[_]])
}

/**
 * The tasks of a build scan: their identities and ids, and the links between tasks that take their
 * identity from others.
 */
final class TaskGraph(root: URI, localBases: scala.collection.Map[URI, File], logger: Logger, eventSink: EventSink, serializationContext: SerializationContext) {

  val resolver = new ScopeResolver(root, localBases.toMap, logger, eventSink, serializationContext.fileRefFactory)

  object taskNodes {
    def nodeOf(task: Task[_]): TaskNode = new TaskNode(resolver.TaskCache.hashableTaskFor(task))
  }

  final case class Registration(taskId: Long)

  object taskIds {
    def idOf(node: TaskNode): Long = resolver.getTaskIndex.idOf(node.hashable.asInstanceOf[resolver.HashableTask])
    def register(node: TaskNode): Registration = Registration(idOf(node))
    /** A failed dependency is named by its task's id. */
    def failureIdOf(node: TaskNode): Long = idOf(node)
  }

  /** Anonymous dependencies, each linked to the task that waited on it. */
  def dependentTasks: ConcurrentHashMap[Task[_], Task[_]] = resolver.getDirectTasks

  /** Tasks that continue another's work, each linked to the task it continues. */
  def precedingTasks: ConcurrentHashMap[Task[_], Task[_]] = resolver.getAliasTasks

  def start(info: WorkerActor.Info, state: State): Unit =
    resolver.emitProjectIds(info, Project.extract(state).structure.allProjectPairs)

  def finish(timestamp: Timestamp): Option[SbtScopedKeysData_1_0] = resolver.scopedKeysIfReady(timestamp)
}
