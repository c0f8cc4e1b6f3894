package com.torronix.develocity.agent.sbt.internal.buildscan

import java.nio.file.{Path, Paths}

import com.torronix.develocity.agent.sbt.internal.AgentContext
import com.torronix.scan.eventmodel.sbt.file.SbtFileRefRootType_1
import sbt.BuildPaths

import scala.collection.JavaConverters._

/** The roots file references are made relative to, and the factory that does it. */
final class SerializationContext(roots: Seq[(SbtFileRefRootType_1, Path)]) {

  val fileRefFactory: FileRefFactory = new FileRefFactory(roots)

  def fileRefRoots: java.util.Map[SbtFileRefRootType_1, String] =
    roots.map { case (root, path) => root -> path.toString }.toMap.asJava
}

object SerializationContexts {
  // The most specific root comes first, so a file below the build is named relative to it.
  def create(context: AgentContext): SerializationContext = new SerializationContext(Seq(
    SbtFileRefRootType_1.BUILD_ROOT -> context.plugin.getBaseDirectory.toPath.toAbsolutePath.normalize,
    SbtFileRefRootType_1.SBT_GLOBAL_BASE -> BuildPaths.getGlobalBase(context.state).toPath.toAbsolutePath.normalize,
    SbtFileRefRootType_1.USER_HOME -> Paths.get(System.getProperty("user.home")).toAbsolutePath.normalize
  ))
}
