package com.torronix.enterprise.agent.runtime

import java.io.File

/** The agent of one build: where its libraries and its stored data live. */
final case class Agent(libDir: File, storageDir: File)

object Agents {

  final class Builder(libDir: File, storageDir: File) {
    def build(): Agent = Agent(libDir, storageDir)
  }

  def create(libDir: File, storageDir: File): Builder = new Builder(libDir, storageDir)

  /** The directory the agent's classes were loaded from. */
  def agentLibDir(): File = new File(classOf[Agent].getProtectionDomain.getCodeSource.getLocation.toURI).getParentFile

  def storageDir(dir: File): File = dir
}
