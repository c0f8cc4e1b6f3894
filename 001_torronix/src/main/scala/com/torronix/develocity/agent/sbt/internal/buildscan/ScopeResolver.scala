/*
 * Gives sbt builds, projects and tasks stable numeric ids for build-scan events, and turns task
 * scopes into event-model scopes. Builds and projects live in id registries, and the first
 * registration of each emits an id event through the event sink, the build before the project.
 * Each task is mapped once to a HashableTask, trying its name, then its scoped key, then the task
 * it takes its identity from, and last an anonymous name. Once the task registry holds entries,
 * scopedKeysIfReady turns them into scoped-key data keyed by id, registering any project it has
 * not seen yet.
 */
package com.torronix.develocity.agent.sbt.internal.buildscan

import java.io.File
import java.net.URI
import java.nio.file.{Path, Paths}
import java.util.TreeMap
import java.util.concurrent.ConcurrentHashMap

import com.torronix.scan.eventmodel.sbt.file.SbtFileRef_1_0
import com.torronix.scan.eventmodel.sbt.task._
import com.torronix.scan.eventmodel.sbt.{SbtBuildId_2_0, SbtProjectId_2_0}
import com.torronix.scan.plugin.internal.events.EventSink
import com.torronix.scan.plugin.internal.events.time.{Timestamp => Instant}
import com.torronix.scan.plugin.internal.index.{Hashable, Hasher, IdRegistries, IdRegistry}

import com.torronix.develocity.agent.sbt.internal.listeners.WorkerActor.Info
import com.torronix.develocity.agent.sbt.internal.TaskKeys

import sbt.internal.util.{AttributeKey, Init}
import sbt.{BuildRef, ConfigKey, Keys, ProjectRef, Reference, ResolvedProject, Scope, Select, Task, This, Zero}
import sbt.util.Logger

import scala.collection.JavaConverters._

class ScopeResolver(buildRoot: URI, localBases: Map[URI, File], logger: Logger, eventSink: EventSink, fileRefFactory: FileRefFactory) {

  /**
   * Identity of a task as held in taskIndex, so equal label-and-scope pairs share one id.
   */
  sealed trait HashableTask extends Hashable {
    def getScopedKey: Option[Init[Scope]#ScopedKey[_]]
    def getScope: Option[Scope]
  }

  object TaskCache {
    val testTaskKeys: Set[AttributeKey[_]] = Set(Keys.executeTests.key, Keys.testOnly.key, Keys.testQuick.key)

    private case class NamedTask(name: String) extends HashableTask {
      override def getScopedKey: Option[Init[Scope]#ScopedKey[_]] = None
      override def getScope: Option[Scope] = None
      override def applyTo(spec: Hasher): Unit = spec.putString(name)
    }

    private case class ScopedTask(scopedKey: Init[Scope]#ScopedKey[_]) extends HashableTask {
      override def getScopedKey: Option[Init[Scope]#ScopedKey[_]] = Some(scopedKey)
      // Test tasks of a project configuration resolve to their scope with the extra axis cleared.
      override def getScope: Option[Scope] = {
        // Example: executeTests selected for a ProjectRef and Test config with task axis Zero
        // gives that scope with extra set to Zero. A build-scoped key, a Zero config or a key
        // outside testTaskKeys gives None.
        val scope = if (scopedKey != null) scopedKey.scope else null
        if (scope != null && scope.project.isInstanceOf[Select[_]] && scope.project.toOption.get.isInstanceOf[ProjectRef]
            && scope.config.isInstanceOf[Select[_]] && scope.config.toOption.get != null
            && scope.task == Zero && testTaskKeys.contains(scopedKey.key))
          Some(scope.copy(extra = Zero))
        else
          None
      }
      override def applyTo(spec: Hasher): Unit = {
        // The label is hashed with the resolved scope, so the same key in two projects hashes
        // differently.
        spec.putString(scopedKey.key.label)
        applyScope(spec, scopedKey.scope)
      }
    }

    /**
     * This is a check followed by putIfAbsent, so two threads may both run the lookup. A thread
     * that loses the race returns its own value, not the stored one.
     */
    def hashableTaskFor(task: Task[_]): HashableTask = {
      getHashableTasks.get(task) match {
        case null =>
          val hashableTask = lookupHashable(task)
          getHashableTasks.putIfAbsent(task, hashableTask)
          hashableTask
        case hashableTask =>
          hashableTask
      }
    }

    def scopedTaskFor(scopedKey: Init[Scope]#ScopedKey[_]): HashableTask =
      ScopedTask(scopedKey)

    /**
     * Named tasks carry no scope, so their scope is null.
     */
    def scopeAndLabel(ts: Instant, hashableTask: HashableTask): (SbtScope_1_0, String) = {
      hashableTask match {
        case NamedTask(name) =>
          (null, name)
        case ScopedTask(key) =>
          (toSbtScope(ts, key.scope), key.key.label)
      }
    }

    private def lookupHashable(task: Task[_]): HashableTask = {
      findByName(task)
        .orElse(findByAlias(task))
        .orElse(findInProjects(task))
        .getOrElse(fallbackHashable(task))
    }

    private def toSbtScope(ts: Instant, scope: Scope): SbtScope_1_0 = {
      // Zero maps to BUILD with a null id; a selected build or project is resolved to its registry
      // id.
      val (project, projectId): (SbtReference_1_0, java.lang.Long) = scope.project match {
        case Select(build: BuildRef)     => (SbtReference_1_0.BUILD, buildIdOf(build))
        case Select(project: ProjectRef) => (SbtReference_1_0.PROJECT, projectIdOf(project, ts))
        case Zero                        => (SbtReference_1_0.BUILD, null)
        // This, or a selected reference that is neither a build nor a project, throws, because
        // scopes must be fully resolved here.
        case unexpected                  => unresolvedScope("project", scope)
      }
      val config: String = scope.config match {
        case Select(config) => config.name
        case Zero           => null
        case This           => unresolvedScope("config", scope)
      }
      val task: String = scope.task match {
        case Select(task) => task.label
        case Zero         => null
        case This         => unresolvedScope("task", scope)
      }
      new SbtScope_1_0(project, projectId, config, task)
    }

    private def buildIdOf(buildRef: BuildRef): java.lang.Long =
      getBuildIndex.idOf(resolveBuild(buildRef))

    /**
     * A project not yet registered is registered here, which also emits its build and project id
     * events.
     */
    private def projectIdOf(projectRef: ProjectRef, ts: Instant): java.lang.Long = {
      val project = resolveProject(projectRef)
      if (getProjectIndex.contains(project)) getProjectIndex.idOf(project)
      else projectIdFor(ts, projectRef)
    }

    private def unresolvedScope(name: String, scope: Scope): Nothing =
      throw new IllegalStateException(s"Unexpected unresolved $name scope: $scope")

    private def findByName(task: Task[_]): Option[HashableTask] =
      task.info.name.map(NamedTask)

    private def findByAlias(task: Task[_]): Option[HashableTask] =
      TaskKeys
        .taskScopedKey(task)
        .map(ScopedTask)

    // Tasks that take their identity from another task.
    private def findInProjects(task: Task[_]): Option[HashableTask] =
      // Goes through hashableTaskFor, so the task it points to is looked up and cached as well,
      // and directTasks wins over aliasTasks.
      Option(getDirectTasks.get(task))
        .orElse(Option(getAliasTasks.get(task)))
        .map(hashableTaskFor)

    private def fallbackHashable(task: Task[_]): HashableTask =
      NamedTask(TaskKeys.anonymousName(task))

  }

  private val projectIndex = IdRegistries.create[ProjectEntry]
  private val buildIndex = IdRegistries.create[BuildEntry]
  private val taskIndex = IdRegistries.create[HashableTask]

  /**
   * Maps a task to the task whose identity it takes; it is checked before aliasTasks.
   */
  private val directTasks: ConcurrentHashMap[Task[_], Task[_]] = new ConcurrentHashMap

  private val aliasTasks: ConcurrentHashMap[Task[_], Task[_]] = new ConcurrentHashMap

  private val hashableTasks: ConcurrentHashMap[Task[_], HashableTask] = new ConcurrentHashMap

  def getProjectIndex: IdRegistry[ProjectEntry] = projectIndex

  def getBuildIndex: IdRegistry[BuildEntry] = buildIndex

  def getTaskIndex: IdRegistry[HashableTask] = taskIndex

  def getDirectTasks = directTasks

  def getAliasTasks = aliasTasks

  def getHashableTasks = hashableTasks

  /**
   * The resolved projects are ignored; only their refs are registered. The thread-name check
   * guards the event sink.
   */
  def emitProjectIds(info: Info, allProjects: Seq[(ResolvedProject, ProjectRef)]): Unit = {

    require(Thread.currentThread().getName.startsWith("gradle-enterprise-worker-"),
      "This code needs to run on the worker thread since it calls the event sink.")

    // All events from this call share the info timestamp.
    val ts = info.timestamp
    // Build IDs are emitted eagerly while emitting project IDs.
    for ((_, ref) <- allProjects) {
      projectIdFor(ts, ref)
    }
  }

  def resolveBuild(buildRef: BuildRef): BuildEntry = {
    buildUnitFor(buildRef.build)
  }

  private def buildUnitFor(build: URI): BuildEntry = {
    val path = resolvePath(build)
    BuildEntry(fileRefFactory.fileRef(path))
  }

  def resolveProject(projectRef: ProjectRef): ProjectEntry = {
    val path = resolvePath(projectRef.build)
    ProjectEntry(fileRefFactory.fileRef(path), projectRef.project)
  }

  /**
   * File URIs become paths directly, and other URIs are looked up in localBases. An unmatched URI
   * logs a warning and falls back to buildRoot, so it shares the root build's identity.
   */
  private def resolvePath(build: URI): Path = {
    if ("file".equals(build.getScheme)) {
      Paths.get(build)
    } else {
      localBases.get(build)
        .map(f => f.toPath)
        .getOrElse {
          logger.warn(s"No build unit matches URI '$build'.")
          Paths.get(buildRoot)
        }
    }
  }

  def applyScope(spec: Hasher, scope: Scope): Unit = {
    // The axes are hashed in project, config, task order. Zero and This are hashed as literal
    // markers, and a selected reference that is neither a project nor a build adds nothing.
    scope.project.fold({ (reference: Reference) => reference match {
      case projectRef: ProjectRef => resolveProject(projectRef).applyTo(spec)
      case buildRef: BuildRef => resolveBuild(buildRef).applyTo(spec)
      case _ => ()
    }}, spec.putString("Zero"), spec.putString("This"))
    scope.config.fold((configKey: ConfigKey) => spec.putString(configKey.name), spec.putString("Zero"), spec.putString("This"))
    scope.task.fold((key: AttributeKey[_]) => spec.putString(key.label), spec.putString("Zero"), spec.putString("This"))
  }

  def scopedKeysIfReady(ts: Instant): Option[SbtScopedKeysData_1_0] = {
    // None until at least one task has been registered.
    if (getTaskIndex.isEmpty()) None
    else Some(buildScopedKeysData(ts))
  }

  def projectIdFor(ts: Instant, projectRef: ProjectRef): Long = {
    // The build is registered before the project, so the build id event always precedes the
    // project event that refers to its id.
    val build = buildUnitFor(projectRef.build)
    val buildId = getBuildIndex.getOrAssign(build)
    // Events are emitted only when an id is newly created, so repeated calls return the existing
    // id silently.
    if (buildId.created) {
      eventSink.emit(ts, new SbtBuildId_2_0(buildId.id, build.rootRef.toEventModel.asInstanceOf[SbtFileRef_1_0]))
    }

    val project = resolveProject(projectRef)
    val projectId = getProjectIndex.getOrAssign(project)
    if (projectId.created) {
      eventSink.emit(ts, new SbtProjectId_2_0(projectId.id, buildId.id, project.projectName))
    }
    projectId.id
  }

  private def buildScopedKeysData(ts: Instant): SbtScopedKeysData_1_0 = {
    // The TreeMap keeps the scoped keys in ascending id order.
    val map = new TreeMap[java.lang.Long, SbtScopedKey_1_0]()
    for ((task, id) <- getTaskIndex.asMap().asScala) {
      // Resolving a scope can register projects and emit their id events as a side effect.
      val (scope, label) = TaskCache.scopeAndLabel(ts, task)
      map.put(id, new SbtScopedKey_1_0(scope, label))
    }
    new SbtScopedKeysData_1_0(map)
  }
}
