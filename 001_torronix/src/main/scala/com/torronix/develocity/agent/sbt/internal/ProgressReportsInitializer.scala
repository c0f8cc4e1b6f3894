/*
 * Adds a task progress reporter to sbt's progressReports setting and lets callers check afterwards
 * that it survived settings evaluation. initialize appends a reporter wrapping the given context
 * access, and isRegistered searches the global value for it. The warning text is for when it is
 * missing.
 */
package com.torronix.develocity.agent.sbt.internal

import com.torronix.develocity.agent.sbt.internal.listeners.DvTaskProgress
import sbt.Def.Setting
import sbt.Keys.{TaskProgress, progressReports}
import sbt.internal.util.LinePosition
import sbt.std.InitializeInstance.pure
import sbt.{Extracted, Global, sbtSlashSyntaxRichScope}

object ProgressReportsInitializer extends ProgressInitializer {

  override val getWarningMessage: String =
    """Couldn't find Develocity event progress reporter in the list of registered reporters. Events won't be reported.
      |
      |Check that progressReports is not directly assigned to in your build. You can append your reporter with += instead.
      |""".stripMargin

  override def getSettingKey: progressReports.type = progressReports

  override def initialize(contextAccess: BuildContextAccess): Seq[Setting[_]] =
    // append1 keeps any reporters the build already set, and pure delays creating the reporter
    // until the setting is evaluated. The reporter is wrapped in TaskProgress, which is why the
    // check below unwraps progress before testing its type.
    Seq(
      progressReports.append1(pure { () =>
        TaskProgress(new DvTaskProgress(contextAccess))
      }, new LinePosition("(com.torronix.develocity.agent.sbt.internal.ProgressReportsInitializer.initialize) ProgressReportsInitializer.scala", 18))
    )

  override def isRegistered(extracted: Extracted): Boolean =
    extracted.get(Global / progressReports).exists(isDevelocityReporter)

  private def isDevelocityReporter(x: TaskProgress) =
    x.progress.isInstanceOf[DvTaskProgress]

}
