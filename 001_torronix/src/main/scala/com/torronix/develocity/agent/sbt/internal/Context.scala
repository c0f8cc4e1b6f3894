/*
 * Holds the plugin's view of one build, derived from the sbt State it is constructed with. Values
 * that only read settings (the sbt version, offline flag, storage directory and agent config) are
 * computed when the object is built. Costlier views, such as the logger, scan service, build
 * structure and compiled settings, are lazy and cached for the instance's lifetime. The active
 * state and the agent are the only mutable fields, and both are volatile. withConfiguration makes
 * a fresh copy in which both start over and every lazy value is recomputed.
 */
package com.torronix.develocity.agent.sbt.internal

import java.io.File

import com.torronix.develocity.agent.sbt.api.configuration.DevelocityConfiguration
import com.torronix.develocity.agent.sbt.internal.buildscan.agent.{BuildAgentConfig, BuildAgentConfigFactory}
import com.torronix.develocity.agent.sbt.internal.listeners.SbtMessageBus
import com.torronix.develocity.agent.sbt.internal.logging.SbtLogging
import com.torronix.develocity.agent.sbt.internal.scan.SbtScanService
import com.torronix.enterprise.agent.runtime.{Agent, Agents}
import com.torronix.enterprise.version.buildagent.{BuildAgentToolVersion, BuildAgentVersion, BuildToolType, BuildToolVersion}
import com.torronix.scan.plugin.internal.buildtool.settings.ToolTypeSettings
import com.torronix.scan.plugin.internal.cache.store.{CacheStore, DefaultCacheStore}
import com.torronix.scan.plugin.internal.service.ScanService
import sbt.Keys.{parallelExecution, semanticdbEnabled, turbo, useCoursier}
import sbt.io.syntax.fileToRichFile
import sbt.internal.BuildStructure
import sbt.Def.compiled
import sbt.{BasicCommandStrings, Exec, Keys, Project, ProjectRef, ResolvedProject, State, ThisBuild, sbtSlashSyntaxRichReference}
import sbt.Def.{Compiled, ScopedKey}
import sbt.util.Logger
import com.torronix.develocity.agent.sbt.internal.buildscan.{PluginInfo, PublishTaskRegistry}
import com.torronix.scan.plugin.internal.meta.CurrentBuildAgentVersion
import sbt.internal.ProjectNavigation
import sbt.Keys.stateBuildStructure
import sbt.BuildPaths

/**
 * The context in which the plugin operates.
 *
 * @param dvConfig the Develocity configuration
 * @param messageBus the message bus
 * @param initialSbtState the initial build state
 */
case class Context(
  dvConfig: DevelocityConfiguration,
  messageBus: SbtMessageBus,
  initialSbtState: State
) extends PluginContext {

  /**
   * Every eager value and most lazy ones read through this, so they reflect the initial state and
   * not any later active state.
   */
  private val extracted = Project.extract(initialSbtState)

  private val sbtVersion = extracted.get(Keys.sbtVersion)

  /**
   * Calls getSbtVersion, which returns the sbtVersion val above. Vals initialize in declaration
   * order, so moving this line above sbtVersion would parse a null version.
   */
  private val agentVersion = new BuildAgentToolVersion(BuildToolType.SBT, BuildToolVersion.parse(getSbtVersion), BuildAgentVersion.parse(CurrentBuildAgentVersion.get()))

  /**
   * A configured directory takes precedence; otherwise a dot-folder under sbt's global base
   * directory is used.
   */
  private val storageDirectory: File = dvConfig.storageDirectory.getOrElse(BuildPaths.getGlobalBase(initialSbtState) / ".develocity")

  /**
   * Reads getStorageDirectory and getAgentVersion, so it must stay below both vals or it would see
   * nulls.
   */
  private val buildAgentConfig = BuildAgentConfigFactory.create(getStorageDirectory, getAgentVersion.agentVersion)
  private val offline = extracted.get(ThisBuild / Keys.offline)
  private val cacheStore: CacheStore = new DefaultCacheStore
  private val toolTypeSettings = ToolTypeSettings.forToolType(getAgentVersion.toolType)

  /**
   * Starts as the initial state and changes only through setActiveState; volatile makes the latest
   * assignment visible to other threads.
   */
  @volatile private var currentState: State = initialSbtState
  @volatile private var agent: Agent = null

  override def getConfiguration: DevelocityConfiguration = dvConfig

  override def getMessageBus: SbtMessageBus = messageBus

  override def getInitialState: State = initialSbtState

  def getSbtVersion: String = sbtVersion

  override def getAgentVersion: BuildAgentToolVersion = agentVersion

  override def getStorageDirectory: File = storageDirectory

  override def getBuildAgentConfig: BuildAgentConfig = buildAgentConfig

  override def isOffline: Boolean = offline

  override def getCacheStore: CacheStore = cacheStore

  override def getToolTypeSettings: ToolTypeSettings = toolTypeSettings

  override def getActiveState: State = currentState

  override def setActiveState(state: State): Unit = {
    currentState = state
  }

  override def resetAgent(): Unit = {
    agent = null
  }

  /**
   * Builds the agent on first use and returns the cached one afterwards. After resetAgent, the
   * next call builds a new one.
   */
  override def getOrCreateAgent: Agent = {
    if (agent == null) {
      agent = createAgent
    }
    agent
  }

  /**
   * The scan service is built from this logger, so the first call to getScanService also creates
   * the logger.
   */
  override lazy val getLogger: Logger = computeLogger

  override lazy val getScanService: ScanService = computeScanService

  override lazy val getBuildStructure: BuildStructure = computeBuildStructure

  override lazy val getCompiledSettings: Map[ScopedKey[_], Compiled[_]] = computeCompiledSettings

  override lazy val getRootProjectName: String = computeRootProjectName

  override lazy val getBaseDirectory: File = computeBaseDirectory

  override lazy val isLastCommandShell: Boolean = lastCommandIsShell

  override lazy val getAllProjects: Seq[(ResolvedProject, ProjectRef)] = computeAllProjects

  override lazy val getOptions: Switches = computeOptions

  override def getPluginVersion: String = PluginInfo.version().asString()

  override def getPublishTask: Option[sbt.Task[_]] = PublishTaskRegistry.currentTask()

  /**
   * The copy starts with its active state set to the new state, no agent, and none of its lazy
   * values computed yet.
   */
  override def withConfiguration(config: DevelocityConfiguration, state: State): PluginContext = {
    copy(dvConfig = config, initialSbtState = state)
  }

  private def createAgent: Agent =
    Agents.create(Agents.agentLibDir(), Agents.storageDir(getStorageDirectory)).build()

  private def computeLogger: Logger = {
    SbtLogging.logger(initialSbtState)
  }

  private def computeScanService: ScanService = {
    new SbtScanService(getLogger)
  }

  private def computeBuildStructure: BuildStructure =
    Project.structure(initialSbtState)

  /**
   * Uses the root of the build structure stored in the state. If the state carries none, it falls
   * back to the project of the current reference.
   */
  private def computeRootProjectName: String = {
    val navigation = new ProjectNavigation(initialSbtState)
    initialSbtState
      .get(stateBuildStructure)
      .map { bs => navigation.getRoot(bs.root) }
      .getOrElse(navigation.extracted.currentRef.project)
  }

  private def computeBaseDirectory: File =
    initialSbtState.baseDir

  /**
   * True when the last queued command starts the interactive shell; an empty queue gives false.
   */
  private def lastCommandIsShell: Boolean =
    initialSbtState.remainingCommands.lastOption.exists(isShellCommand)

  private def computeAllProjects: Seq[(ResolvedProject, ProjectRef)] =
    extracted.structure.allProjectPairs

  /**
   * Compiles the build's settings with its delegates and scope-local rules, using the extracted
   * key display to name keys.
   */
  private def computeCompiledSettings: Map[ScopedKey[_], Compiled[_]] =
    compiled(getBuildStructure.settings)(
      getBuildStructure.delegates,
      getBuildStructure.scopeLocal,
      extracted.showKey
    )

  /**
   * Reads each flag at ThisBuild scope from the initial state; the offline and shell flags reuse
   * the values computed above.
   */
  private def computeOptions: Switches = {
    new Switches(
      extracted.get(ThisBuild / useCoursier),
      isOffline,
      extracted.get(ThisBuild / turbo),
      extracted.get(ThisBuild / parallelExecution),
      extracted.get(ThisBuild / semanticdbEnabled),
      isLastCommandShell
    )
  }

  /**
   * Accepts three command lines: the shell command alone, the shell command prefixed by the
   * if-last marker, and an IDE line such as "; set ideaPort in Global := 5005 ; idea-shell", where
   * the port may be any run of digits.
   */
  private def isShellCommand(cmd: Exec): Boolean = {
    cmd.commandLine == s"${BasicCommandStrings.IfLast} ${BasicCommandStrings.Shell}" ||
    cmd.commandLine == BasicCommandStrings.Shell ||
    cmd.commandLine.matches("^; set ideaPort in Global := \\d+ ; idea-shell$")
  }

}
