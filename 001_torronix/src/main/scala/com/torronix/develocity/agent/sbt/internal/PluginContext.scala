/*
 * Lists everything the plugin's components read from a build: the sbt states, derived build views,
 * configuration, logging, scan service, agent lifecycle and versions. Context implements it,
 * fixing some values at construction and caching others lazily.
 */
package com.torronix.develocity.agent.sbt.internal

import com.torronix.develocity.agent.sbt.api.configuration.DevelocityConfiguration
import com.torronix.develocity.agent.sbt.internal.buildscan.agent.BuildAgentConfig
import com.torronix.develocity.agent.sbt.internal.listeners.SbtMessageBus
import com.torronix.enterprise.agent.runtime.Agent
import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion
import com.torronix.scan.plugin.internal.buildtool.settings.ToolTypeSettings
import com.torronix.scan.plugin.internal.cache.store.CacheStore
import com.torronix.scan.plugin.internal.service.ScanService
import sbt.internal.BuildStructure
import sbt.{Task, ProjectRef, ResolvedProject, State}
import sbt.util.Logger
import java.io.File
import sbt.Def.{Compiled, ScopedKey}

/**
 * The context in which the plugin operates.
 */
trait PluginContext {

  /**
   * In Context, this is the state last passed to setActiveState, while getInitialState stays the
   * state the context was built from.
   */
  def getActiveState: State

  def setActiveState(state: State): Unit

  def getBuildStructure: BuildStructure

  def getCompiledSettings: Map[ScopedKey[_], Compiled[_]]

  def getConfiguration: DevelocityConfiguration

  def getBuildAgentConfig: BuildAgentConfig

  def getLogger: Logger

  def getScanService: ScanService

  def getRootProjectName: String

  def isLastCommandShell: Boolean

  def getAllProjects: Seq[(ResolvedProject, ProjectRef)]

  def getBaseDirectory: File

  def getInitialState: State

  def getMessageBus: SbtMessageBus

  def getAgentVersion: BuildAgentToolVersion

  def getStorageDirectory: File

  def isOffline: Boolean

  def getCacheStore: CacheStore

  def getToolTypeSettings: ToolTypeSettings

  def resetAgent(): Unit

  /**
   * In Context, this returns a cached agent and builds one when none exists; resetAgent makes the
   * next call build a new one.
   */
  def getOrCreateAgent: Agent

  def getOptions: Switches

  def getPluginVersion: String

  def getPublishTask: Option[Task[_]]

  /**
   * Returns a new context for the given configuration and state, leaving this one unchanged.
   */
  def withConfiguration(config: DevelocityConfiguration, state: State): PluginContext

}
