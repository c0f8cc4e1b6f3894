/*
 * Turns sbt's fork options into a hashable record, with the Java home and working directory held
 * as file references from the given factory. ForkOptionsStore feeds those fields to a Hasher.
 */
package com.torronix.develocity.agent.sbt.internal.buildscan.taskdetails

import com.torronix.develocity.agent.sbt.internal.buildscan.{FileRef, FileRefFactory}
import com.torronix.scan.plugin.internal.index.{Hashable, Hasher}
import sbt.ForkOptions

/** The options a forked test JVM ran with, as the scan records them. */
final case class ForkOptionsStore(javaHome: Option[FileRef], workingDirectory: Option[FileRef], jvmOptions: List[String]) extends Hashable {
  /**
   * Each present path is preceded by its label, and an absent path adds nothing. The JVM options
   * follow in their order, without labels.
   */
  override def applyTo(spec: Hasher): Unit = {
    javaHome.foreach(_.applyTo(spec.putString("javaHome")))
    workingDirectory.foreach(_.applyTo(spec.putString("workingDirectory")))
    jvmOptions.foreach(spec.putString)
  }
}

object ForkOptionsMapper {
  def apply(options: ForkOptions, fileRefFactory: FileRefFactory): ForkOptionsStore =
    ForkOptionsStore(
      options.javaHome.map(f => fileRefFactory.fromPath(f.toPath)),
      options.workingDirectory.map(f => fileRefFactory.fromPath(f.toPath)),
      options.runJVMOptions.toList)
}
