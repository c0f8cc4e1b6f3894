/*
 * Adds a command progress listener to sbt's commandProgress setting and lets callers check
 * afterwards that it survived settings evaluation. initialize appends a listener bound to the
 * given context access. isRegistered looks in the global value for a listener of that type, and
 * the warning text is for the case where none is found.
 */
package com.torronix.develocity.agent.sbt.internal

import com.torronix.develocity.agent.sbt.internal.listeners.DvCommandProgress
import sbt.Def.Setting
import sbt.Keys.commandProgress
import sbt.internal.util.LinePosition
import sbt.std.InitializeInstance.pure
import sbt.{ExecuteProgress2, Extracted, Global, sbtSlashSyntaxRichScope}

object CommandProgressInitializer extends ProgressInitializer {

  override val getWarningMessage: String =
    """Couldn't find Develocity command progress listener in the list of registered listeners. Events won't be reported.
      |
      |Check that commandProgress is not directly assigned to in your build. You can append your listener with += instead.
      |""".stripMargin

  override def getSettingKey: commandProgress.type = commandProgress

  override def initialize(contextAccess: BuildContextAccess): Seq[Setting[_]] =
    // append1 keeps any listeners the build already registered, and pure delays creating the
    // listener until the setting is evaluated.
    Seq(
      commandProgress.append1(pure { () =>
        new DvCommandProgress(contextAccess)
      }, new LinePosition("(com.torronix.develocity.agent.sbt.internal.CommandProgressInitializer.initialize) CommandProgressInitializer.scala", 18))
    )

  /**
   * Reads the Global scope, so a listener added only in a narrower scope is not counted.
   */
  override def isRegistered(extracted: Extracted): Boolean =
    extracted.get(Global / commandProgress).exists(isDevelocityListener)

  private def isDevelocityListener(x: ExecuteProgress2) =
    x.isInstanceOf[DvCommandProgress]

}
