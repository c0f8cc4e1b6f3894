package sbt.internal.util

/** What the plugin reads of sbt's terminal, which sbt keeps to its own packages. */
object TerminalAccess {

  def isAnsiSupported: Boolean = Terminal.console.isAnsiSupported
}
