/*
 * Turns sbt lifecycle messages delivered to a worker actor into build scan events, then publishes
 * the scan. BuildScanStart writes environment, command, user-data and settings events, and
 * reserves a deferred slot for scoped-key data. Task registration, start, finish and completion
 * messages are tracked in mutable maps keyed by task, so that each task's outcome event sits at
 * its finish timestamp even though its result arrives later. BuildScanEnd reports failures, marks
 * still-open tasks as cancelled and closes the task graph. publishScan runs on a different thread
 * and hands the finished scan file and the collected failures to the publishing pipeline.
 */
package com.torronix.develocity.agent.sbt.internal.buildscan

import java.nio.charset.Charset
import java.util
import java.util.{Collections, Locale, TimeZone}

import com.torronix.develocity.agent.sbt.{DevelocityPlugin => GEPlugin}
import com.torronix.develocity.agent.sbt.api.configuration.{Obfuscation, PublishContext}
import com.torronix.develocity.agent.sbt.internal.{AgentContext, TaskRegistrations}
import com.torronix.develocity.agent.sbt.internal.buildscan.exceptions.ExceptionRecorders
import com.torronix.develocity.agent.sbt.internal.buildscan.tasks.{TaskOutcome, TaskOutcomeRecords, TaskTracker}
import com.torronix.develocity.agent.sbt.internal.buildscan.testing.TestReporters
import com.torronix.develocity.agent.sbt.internal.listeners._
import com.torronix.develocity.agent.sbt.internal.logging.{SbtInternalLogger, UserLogger}
import com.torronix.develocity.agent.sbt.internal.settings.{AgentSettings, BuildMetadataFactory}
import com.torronix.enterprise.common.concurrent.Promises
import com.torronix.scan.agent.serialization.scan.serializers.{SerializerLookup, Serializers}
import com.torronix.scan.eventmodel.sbt._
import com.torronix.scan.eventmodel.sbt.file.SbtFileRefRoots_1_0
import com.torronix.scan.eventmodel.sbt.task.{SbtScopedKeysData_1_0, SbtTaskId_2_0, SbtTaskStarted_1_0}
import com.torronix.scan.plugin.internal.agent.BuildAgent
import com.torronix.scan.plugin.internal.environment.system.SystemInfo
import com.torronix.scan.plugin.internal.events.{DeferredEvent, EventWriter}
import com.torronix.scan.plugin.internal.events.store.{ScanFileStore, Scans}
import com.torronix.scan.plugin.internal.events.time.Timestamp
import com.torronix.scan.plugin.internal.logging.InternalLogger
import com.torronix.scan.plugin.internal.publish.decision.{PublishDecision, PublishOptions, PublishPolicy, PublishRequest}
import com.torronix.scan.plugin.internal.transport.BufferPool
import sbt.internal.util.MessageOnlyException
import sbt.{Inc, Task, Value}

import scala.collection.JavaConverters._
import scala.collection.mutable
import scala.sys.BooleanProp

/**
 * When commandAware is true, per-command task finishing is driven by CommandCompleted, which also
 * supplies the build failure; otherwise it is driven by AllTasksCompleted from the main thread.
 * Helpers are lazy and reached through getters, so each one is created on first use.
 */
private[internal] class BuildScanListener(commands: List[String], commandAware: Boolean, val context: AgentContext)
      extends WorkerActor(context) {

  /* Set once a task failure has been reported. */
  @volatile private var taskFailed      = false

  /**
   * Set on the first TaskRegistered message and read by isCancelledOrUnpublished, so a run that
   * registers no task is suppressed unless the publish-without-tasks property exists.
   */
  @volatile private var tasksRegistered = false

  /**
   * Overwritten by every CommandCompleted, including with None, so only the last command's failure
   * counts at build end.
   */
  private var buildFailure     = Option.empty[Throwable]

  /**
   * Insertion-ordered and synchronized because publishScan reads it from a non-worker thread; an
   * equal throwable added twice is kept once.
   */
  private val failures         = Collections.synchronizedSet(new util.LinkedHashSet[Throwable]()).asScala

  /**
   * Ids that already have an SbtTaskId_2_0 event, so a task id's details are written at most once
   * however often the task starts.
   */
  private val reportedTaskIds  = mutable.Set.empty[Long]

  /**
   * Tasks whose work finished but whose result has not yet arrived, each holding the deferred
   * event reserved at its finish timestamp.
   */
  private val taskOutcomeMap   = mutable.Map.empty[Task[_], FinishedTask]

  /**
   * Task id and exception id pairs already written, so the same exception on the same task
   * produces a single SbtFailure_1_0.
   */
  private val reportedFailures = mutable.Set.empty[ReportedFailure]

  /**
   * Tasks started but not yet finished, kept in start order; any left at build end are written as
   * cancelled.
   */
  private val startedTasks     = mutable.LinkedHashMap.empty[Task[_], TaskExecution]

  /**
   * Maps threads to compact ids and is replaced after each command, so ids restart per command.
   */
  @volatile private var taskThreads = new ThreadIds

  /**
   * Completed by flushEvents during BuildScanStart and read in endBuildScan, so the end handling
   * relies on the start message having been processed.
   */
  private val scopedKeyData    = Promises.create[DeferredEvent[SbtScopedKeysData_1_0]]

  /**
   * Tasks between registration and completion; the guards below ignore start, finish and
   * completion messages for any task not in this set.
   */
  private val registeredTasks  = mutable.Set.empty[Task[_]]

  private val loggerHelper     = new WorkerLifecycle(context, worker)

  /**
   * Scan file store sized by the configured buffer size; events are written into it and
   * publishScan finishes it.
   */
  private lazy val sourceCache = ScanFileStore.create(getContext.environment, getContext.eventSettings.bufferSize, getContext.internalLogger)

  /**
   * Chooses a serializer per event class each time an event is written to the source cache.
   */
  private lazy val eventWriter = new EventWriter(getSourceCache, (eventClass => Serializers.forEventClass(eventClass)): SerializerLookup)

  private lazy val serializationContext = SerializationContexts.create(getContext)

  /**
   * Built from the build root and each unit's local base directory; it assigns task ids and
   * records dependency and ordering links.
   */
  private lazy val taskGraph = new TaskGraph(getContext.structure.root, getContext.structure.units.mapValues(_.unit.localBase),
    getContext.logger, getEventWriter, getSerializationContext)

  private lazy val taskTracker = new TaskTracker(getContext, getSerializationContext, getTaskGraph)

  private lazy val exceptionRecorder = ExceptionRecorders.create(getContext)

  private lazy val taskOutcomeRecorder = TaskOutcomeRecords.newRecorder()

  private lazy val testReporter = TestReporters.create(getEventWriter, getExceptionRecorder, getTaskGraph, getSerializationContext,
    getTaskOutcomeRecorder)

  private lazy val buildLogger = LogRecorders.create(getContext, getEventWriter, getTaskGraph)

  /**
   * True when any requested command string contains the publish-previous key's label, in which
   * case stop and cancel leave the worker running and publishScan suppresses a new scan.
   */
  private lazy val publishPrevious: Boolean =
    commands.exists(_.contains(GEPlugin.autoImport.develocityBuildScanPublishPrevious.key.label))

  override def toString: String = "BuildScanListener"

  /**
   * Every message is cast to SbtMessage, so a message of another type fails here with
   * ClassCastException.
   */
  override def process(msg: Any, info: WorkerActor.Info): Unit = handleMessage(msg.asInstanceOf[SbtMessage], info)

  /**
   * A case whose guard fails falls through to the final catch-all and is dropped without effect.
   */
  def handleMessage(event: SbtMessage, info: WorkerActor.Info): Unit = event match {
    case BuildScanStart
      => startBuildScan(info)
    case BuildScanEnd(buildFailed)
      => endBuildScan(info, buildFailed)

    // Only registrations seen on the main thread are tracked.
    case TaskRegistered(task, pendingDeps)
      if info.isMainThread =>

      getRegisteredTasks += task
      setTasksRegistered(true)
      pendingDeps.foreach { t =>
        // only dependencies without a registration of their own are linked to the dependent task
        if (TaskRegistrations.lookup(t).isEmpty) getTaskGraph.dependentTasks.put(t, task)
      }

    case TaskWorkStarting(task)
      if getRegisteredTasks.contains(task) =>

      // The thread id is only meaningful within the current command, because finishTasks resets
      // the mapping.
      val threadId = getTaskThreads.threadIdOf(info.thread)
      // Registers the task's id and writes its details event the first time this id is seen.
      val taskId = recordTaskId(info.timestamp, task)
      getEventWriter.append(info.timestamp, new SbtTaskStarted_1_0(taskId, threadId))
      getStartedTasks += task -> new TaskExecution(taskId, threadId)

    case TaskWorkFinished(task, maybeNextTask)
      if getRegisteredTasks.contains(task) =>

      val threadId = getTaskThreads.threadIdOf(info.thread)
      // Looks up the id without registering, relying on TaskWorkStarting having registered it
      // earlier.
      val taskId = getTaskGraph.taskIds.idOf(getTaskGraph.taskNodes.nodeOf(task))
      // Reserves the outcome event's position at the finish timestamp; TaskComplete commits the
      // actual outcome into it later.
      val finishedTask = new FinishedTask(new TaskExecution(taskId, threadId), maybeNextTask, getEventWriter.deferred(info.timestamp))
      getTaskOutcomeMap += task -> finishedTask
      getStartedTasks.remove(task)
      // Records this task as the predecessor of the task that runs next.
      maybeNextTask.foreach(getTaskGraph.precedingTasks.put(_, task))

    case TaskComplete(task, result)
      if getRegisteredTasks.contains(task) =>

      // None when no TaskWorkFinished was seen for this task; in that case no outcome event is
      // committed below.
      val maybeFinishedTask = getTaskOutcomeMap.remove(task)

      val taskExecutionResult = result match {
        case Inc(cause) =>
          setTaskFailed(true)
          getFailures ++= cause.directCause
          // Maps each dependency cause whose node is a Task to that task's failure id; causes
          // without a task node are dropped.
          val taskDependencyFailures = cause.causes.flatMap(_.node.flatMap {
            case t: Task[_] => Some(getTaskGraph.taskIds.failureIdOf(getTaskGraph.taskNodes.nodeOf(t)))
            case _          => None})
          cause.directCause match {
            case Some(causedBy) =>
              val exceptionId = getExceptionRecorder.record(causedBy)
              maybeFinishedTask match {
                case Some(finished) =>
                  val failureKey = new ReportedFailure(finished.execution.taskId, exceptionId)
                  // add returns false for a pair already reported, which skips the duplicate
                  // failure event.
                  if (getReportedFailures.add(failureKey)) {
                    getEventWriter.append(info.timestamp,
                      new SbtFailure_1_0(failureKey.taskId, cause.message.orNull, failureKey.exceptionId))}
                case None =>
                  // Without a finished record, the failure is still written, but with a null task
                  // id.
                  getEventWriter.append(info.timestamp,
                    new SbtFailure_1_0(null, cause.message.orNull, exceptionId))}
              new TaskOutcome.ThrewException(exceptionId, taskDependencyFailures)
            case None =>
              new TaskOutcome.Failed(taskDependencyFailures)}
        case Value(_) =>
          TaskOutcome.Succeeded}

      // Commits the outcome into the slot reserved at finish time, including the id of the next
      // task when there is one.
      maybeFinishedTask.foreach { finished =>
        val execution = finished.execution
        finished.deferredEvent.commit(taskExecutionResult.toEvent(execution.taskId, execution.threadId,
          finished.nextTask.map(t => long2Long(getTaskGraph.taskIds.idOf(getTaskGraph.taskNodes.nodeOf(t))))))}
      // Removing the task ends its tracking, so later messages for it are ignored until it
      // registers again.
      getRegisteredTasks.remove(task)

    // Used only when not command-aware; CommandCompleted plays this role otherwise.
    case _: AllTasksCompleted
      if info.isMainThread && !commandAware =>
      finishTasks(info)

    case CommandCompleted(maybeFailure)
      if commandAware =>
      finishTasks(info)
      setBuildFailure(maybeFailure)

    case m: LogMessage
      => getBuildLogger.onLogMessage(info, m)

    case e: TestReportListenerInstalled
      => getTestReporter.frameworksInstalled(e.scope, e.frameworks)

    case e: TestSuiteStarted
      => getTestReporter.suiteStarted(info, e)

    case e: TestSuiteFinished
      => getTestReporter.suiteFinished(info, e)

    case e: TestCaseFinished
      => getTestReporter.testCaseFinished(info, e)

    case _ =>
  }

  /**
   * Flushes pending test results for the command that just ended.
   */
  private def finishTasks(info: WorkerActor.Info): Unit = {
    getTestReporter.completeTests(info)

    // thread ids start afresh for the next command
    setTaskThreads(new ThreadIds)
  }

  /**
   * Skipped when publishing a previous scan, so the worker stays available for that publication.
   */
  def stop(): Unit = {
    if (!getPublishPrevious) {
      getLoggerHelper.shutdown()
    }
  }

  def cancel(): Unit = {
    if (!getPublishPrevious) {
      getLoggerHelper.abort(worker)
    }
  }

  /**
   * Order matters: flushEvents runs last, so the scoped-key slot is reserved after all of the
   * start events.
   */
  private def startBuildScan(info: WorkerActor.Info): Unit = {
    recordBuildEnvironment(info)
    getTaskGraph.start(info, getContext.state)
    recordRequestedCommands(info)
    recordTagsLinksValues(info)
    recordUploadSettings(info)
    recordCaptureSettings(info)
    recordFileRefRoots(info)
    flushEvents(info)
  }

  /**
   * reportFailures runs before reportMissingFailure, so a recorded build failure prevents the
   * placeholder. For example, with buildFailed true, no task failure and no stored failure, the
   * failure set is empty and the placeholder message is written.
   */
  private def endBuildScan(info: WorkerActor.Info, buildFailed: Boolean): Unit = {
    val timestamp = info.timestamp

    reportFailures(timestamp)

    // Returns true when any task lacked a result; those tasks are written as cancelled.
    val hasOpenTaskOutcome = finishTaskOutcomes(timestamp)

    // tasks left without an outcome count as a failed build
    val failed = buildFailed || hasOpenTaskOutcome

    reportMissingFailure(failed, timestamp)

    // Record some memory stats for the build
    recordMemoryStats(timestamp)

    // Exception data is appended only when the recorder produced a non-null value.
    Option(getExceptionRecorder.exceptionData).foreach(getEventWriter.append(timestamp, _))

    // finish task graph
    val taskLinks = getTaskGraph.finish(timestamp)

    // Fills the slot reserved at build start with the task links computed by finishing the graph.
    val finalData = getScopedKeyData.get
    taskLinks.foreach(finalData.commit)

    getEventWriter.append(timestamp, new SbtBuildFinished_1_0(failed))
  }

  /**
   * Tasks that finished without a result get Cancelled committed at their finish timestamp. Tasks
   * that started but never finished get Cancelled appended at the end timestamp. The return value
   * is computed before both maps are cleared.
   */
  private def finishTaskOutcomes(timestamp: Timestamp): Boolean = {
    val hasOpenTaskOutcome = getTaskOutcomeMap.nonEmpty || getStartedTasks.nonEmpty

    val cancelled = TaskOutcome.Cancelled

    for ((_, finished) <- getTaskOutcomeMap) {
      val execution = finished.execution
      finished.deferredEvent.commit(cancelled.toEvent(execution.taskId, execution.threadId, None))}
    getTaskOutcomeMap.clear()

    for ((_, execution) <- getStartedTasks) {
      getEventWriter.append(timestamp, cancelled.toEvent(execution.taskId, execution.threadId, None))}
    getStartedTasks.clear()

    hasOpenTaskOutcome
  }

  /**
   * The stored build failure is reported only when no task failure was seen. It sets taskFailed
   * and writes a failure event that has neither a task id nor a message.
   */
  private def reportFailures(timestamp: Timestamp): Unit = {
    getBuildFailure
      .filter(_ => !getTaskFailed)
      .foreach {
        throwable =>
          setTaskFailed(true)
          getFailures += throwable
          val exceptionId = getExceptionRecorder.record(throwable)
          getEventWriter.append(timestamp, new SbtFailure_1_0(null, null, exceptionId))
      }
  }

  /**
   * Guarantees at least one failure entry whenever the build is marked failed, so the publishing
   * decision never sees a failed build with an empty failure list.
   */
  private def reportMissingFailure(hasFailed: Boolean, timestamp: Timestamp): Unit = {
    if ((getTaskFailed || hasFailed) && getFailures.isEmpty) {
      val message = "A failure occurred but its details could not be captured"
      getFailures += new MessageOnlyException(message)
      getEventWriter.append(timestamp, new SbtFailure_1_0(null, message, null))
    }
  }

  private def recordRequestedCommands(info: WorkerActor.Info): Unit = {
    val timestamp = info.timestamp

    getEventWriter.append(timestamp, new SbtRequestedCommands_1_0(commands.asJava))
  }

  private def recordBuildEnvironment(info: WorkerActor.Info): Unit = {
    val timestamp = info.timestamp

    getEventWriter.append(timestamp, new SbtBuildStarted_1_0(getContext.sbtVersion))

    // steal some attrs from internal model
    val si = SystemInfo.current

    getEventWriter.append(timestamp, new SbtOs_1_0(si.os.family, si.os.name, si.os.version, si.os.arch))
    getEventWriter.append(timestamp, {
      val b = getContext.buildModes
      new SbtBuildModes_1_0(b.offline, b.batch, b.interactive, b.client, b.server, b.continuous)})
    getEventWriter.append(timestamp, new SbtHardware_1_0(Runtime.getRuntime.availableProcessors))
    getEventWriter.append(timestamp, new SbtJvm_1_0(
      si.property("java.version"), si.property("java.vendor"), si.property("java.runtime.name"), si.property("java.runtime.version"),
      si.property("java.class.version"), si.property("java.vm.info"), si.property("java.vm.name"), si.property("java.vm.version"),
      si.property("java.vm.vendor")))
    getEventWriter.append(timestamp, new SbtEncoding_1_0(Charset.defaultCharset.name))
    getEventWriter.append(timestamp, {
      val locale = Locale.getDefault
      val zone = TimeZone.getDefault
      new SbtLocality_1_0(
        locale.getLanguage,
        locale.getCountry,
        locale.getVariant,
        zone.getID,
        zone.getOffset(System.currentTimeMillis))})

    // Returns Nil when the system reports no addresses or the configured rewrite yields null or
    // empty; otherwise it drops null entries from the rewritten list.
    def hostsFor(si: SystemInfo, obfuscation: Obfuscation): Seq[String] = {
      val localAddresses = si.ipAddresses
      if (localAddresses != null && !localAddresses.isEmpty) {
        val addresses = obfuscation.ipAddresses(localAddresses.asScala)
        if (addresses != null && addresses.nonEmpty) addresses.filter(_ != null) else Nil
      } else Nil
    }

    val buildScanConfiguration = getContext.configuration.buildScan
    val obfuscation = buildScanConfiguration.obfuscation
    getEventWriter.append(timestamp, {
      val hosts = hostsFor(si, obfuscation)
      // Each name becomes null when either the source value or its rewritten value is null, and
      // the address list is null when empty.
      new SbtBuildAgent_1_0(
        Option(si.userName).flatMap(n => Option(obfuscation.username(n))).orNull,
        Option(si.hostName).flatMap(h => Option(obfuscation.hostname(h))).orNull,
        Option(getContext.hostNameResolver.resolve((message: String) => getContext.logger.warn(message)))
          .flatMap(h => Option(obfuscation.hostname(h))).orNull,
        if (hosts.isEmpty) null else hosts.asJava)})
  }

  private def recordTagsLinksValues(info: WorkerActor.Info): Unit = {
    val timestamp = info.timestamp

    getContext.configuration.buildScan.tags.foreach { tag =>
      getEventWriter.append(timestamp, new SbtUserTag_1_0(tag))}

    for ((label, url) <- getContext.configuration.buildScan.links)
      getEventWriter.append(timestamp, new SbtUserLink_1_0(label, url.toString))

    for ((name, value) <- getContext.configuration.buildScan.values)
      getEventWriter.append(timestamp, new SbtUserNamedValue_1_0(name, value))
  }

  private def recordFileRefRoots(info: WorkerActor.Info): Unit = {
    val timestamp = info.timestamp

    // Copying into a TreeMap writes the roots sorted by key.
    getEventWriter.append(timestamp, new SbtFileRefRoots_1_0(new util.TreeMap(getSerializationContext.fileRefRoots)))
  }

  private def recordUploadSettings(info: WorkerActor.Info): Unit = {
    val timestamp = info.timestamp

    getEventWriter.append(timestamp, new SbtBuildScanUploadSettings_1_0(getContext.configuration.buildScan.backgroundUpload))
  }

  private def recordCaptureSettings(info: WorkerActor.Info): Unit = {
    val timestamp = info.timestamp

    getEventWriter.append(timestamp, new SbtUserCaptureSettings_1_0(getContext.configuration.buildScan.capture.buildLogging))
  }

  private def recordMemoryStats(timestamp: Timestamp): Unit = {
    getEventWriter.append(timestamp, new SbtBasicMemoryStats_1_0(
      Runtime.getRuntime.maxMemory))
  }

  private def flushEvents(info: WorkerActor.Info): Unit = {
    val timestamp = info.timestamp

    getScopedKeyData.complete(getEventWriter.deferred(timestamp))
  }

  /**
   * Must run off the worker thread, because finishing the scan file waits for the worker's queued
   * work.
   */
  def publishScan(cancelled: Boolean): Unit = {
    require(!Thread.currentThread.getName.startsWith("gradle-enterprise-worker-"),
      "Called on the worker thread. This method blocks for all work to finish on the worker thread, and needs to be called in a different thread.")

    val buildScanPublishingUserConfiguration               = getContext.serverUrl
    val logger: InternalLogger                             = if (getContext.useSbtLoggers) { getContext.internalLogger } else { new SbtInternalLogger(sbt.ConsoleLogger(System.out)) }

    val handler                                            = if (getContext.useSbtLoggers) { new UserLogger(getContext.logger) } else { new UserLogger(sbt.ConsoleLogger(System.out)) }
    val scanFile                                           = Scans.finish(worker, getSourceCache)
    val buildAgent                                         = BuildAgent.INSTANCE
    val byteBufferPool                                     = BufferPool.INSTANCE
    val invocation                                         = PublishingSetup.serverConfiguration(buildScanPublishingUserConfiguration, logger, getContext)
    val scanConnector                                      = PublishingSetup.connector(logger, getContext)
    val scanPublisher                                      = PublishingSetup.uploader(logger, buildAgent, byteBufferPool, getContext)
    val publisher: PublishDecision                         = PublishingSetup.publishDecision(logger, getContext)

    // Publication is suppressed when the build was cancelled, when no task registered and the
    // publish-without-tasks property is absent, or when publishing a previous scan.
    if (cancelled || isCancelledOrUnpublished || getPublishPrevious) {
      if (cancelled) { handler.lifecycle("The build was cancelled. A build scan will not be published.") }
      publisher.suppress()
    }

    val gitMetadataUpdates = BuildMetadataFactory.fromConfiguration(getContext.configuration)

    val publishRequest = new PublishRequest()

    val failureList = getFailures.toList.asJava
    // Mode is ALWAYS only when the configured publishing predicate accepts the context built from
    // the decision's outcome for these failures and metadata.
    publishRequest.setMode(if (getContext.configuration.buildScan.publishing.shouldPublish(PublishContext(publisher.outcome(failureList, gitMetadataUpdates)))) { PublishPolicy.Mode.ALWAYS } else { PublishPolicy.Mode.UNSPECIFIED })

    // Property absent gives UNSPECIFIED, a true value gives YES, and any other value, such as
    // "false" or "abc", gives NO.
    publisher.setPropertyOverride(
      if      (! (sys.props contains AgentSettings.decisionOverrideKey)) { PublishDecision.Choice.UNSPECIFIED }
      else if (BooleanProp.valueIsTrue(AgentSettings.decisionOverrideKey)) { PublishDecision.Choice.YES }
      else                                                               { PublishDecision.Choice.NO })

    Scans.publish(getContext.environment.toolVersion, handler, getContext.buildSession, scanFile, invocation, scanConnector, buildAgent, byteBufferPool, scanPublisher, buildScanPublishingUserConfiguration, publisher, logger, getContext.environment, BuildMetadataFactory.fromConfiguration(getContext.configuration), publishRequest, PublishOptions.defaults(), PublishListeners.create(getContext.configuration, logger, getContext.useSbtLoggers, getContext.environment), failureList)
  }

  private def getTaskFailed: Boolean = taskFailed

  private def setTaskFailed(taskFailed: Boolean): Unit =
    this.taskFailed = taskFailed

  private def getTasksRegistered: Boolean = tasksRegistered

  private def setTasksRegistered(tasksRegistered: Boolean): Unit =
    this.tasksRegistered = tasksRegistered

  private def getBuildFailure = buildFailure

  private def setBuildFailure(v: Option[Throwable]): Unit = {
    buildFailure = v
  }

  private def getContext = context

  private def getSourceCache = sourceCache

  private def getEventWriter = eventWriter

  private def getSerializationContext = serializationContext

  private def getTaskGraph = taskGraph

  private def getTaskTracker = taskTracker

  private def getExceptionRecorder = exceptionRecorder

  private def getTaskOutcomeRecorder = taskOutcomeRecorder

  private def getTestReporter = testReporter

  private def getBuildLogger = buildLogger

  private def getFailures = failures

  private def getReportedTaskIds = reportedTaskIds

  private def getTaskOutcomeMap = taskOutcomeMap

  private def getReportedFailures = reportedFailures

  private def getStartedTasks = startedTasks

  private def getTaskThreads: ThreadIds = taskThreads

  private def setTaskThreads(x: ThreadIds): Unit = {
    taskThreads = x
  }

  private def getScopedKeyData = scopedKeyData

  private def getRegisteredTasks = registeredTasks

  private def getLoggerHelper = loggerHelper

  /**
   * Registers the task's node and returns its id. The first time an id is seen, it links the
   * node's scopes to the id for test reporting and writes the id event. The details come from the
   * node's scoped key, or failing that the structure index, and are null when neither is present.
   */
  private def recordTaskId(timestamp: Timestamp, task: Task[_]): Long = {
    val node = getTaskGraph.taskNodes.nodeOf(task)
    val taskId = getTaskGraph.taskIds.register(node).taskId
    if (!getReportedTaskIds.contains(taskId)) {
      getReportedTaskIds += taskId
      node.scopes.foreach(getTestReporter.registerTaskScope(_, taskId))
      val taskDetails = node.scopedKey
                         .orElse(getContext.structure.index.taskToKey.get(task))
                         .flatMap(getTaskTracker.detailsOf)
      getEventWriter.append(timestamp, new SbtTaskId_2_0(taskId, sbt.internal.util.g.a(task), taskDetails.orNull))
    }
    taskId
  }

  private def getPublishPrevious: Boolean = publishPrevious

  /* True when no task was registered and the property allowing publishing without tasks is not set. */
  private def isCancelledOrUnpublished: Boolean =
    !BooleanProp.keyExists(AgentSettings.publishWithoutTasksKey) &&
    !getTasksRegistered
}
