package com.torronix.develocity.agent.sbt.internal

import java.io.{ByteArrayOutputStream, OutputStream, PrintStream}

import com.torronix.develocity.agent.sbt.DevelocityPlugin.autoImport.develocityConfiguration
import com.torronix.develocity.agent.sbt.internal.buildscan.BuildScanListener
import com.torronix.develocity.agent.sbt.internal.config.SystemPropertyOverrides
import com.torronix.develocity.agent.sbt.internal.listeners._
import sbt.internal.util.ConsoleOut
import sbt.{BasicCommandStrings, Project, State, ThisBuild, sbtSlashSyntaxRichReference}

import scala.util.control.NonFatal

/**
 * What the plugin's listeners share across the commands of one sbt session: the message bus, and
 * the build scan that is open. A scan opens at the first command and closes, and is published,
 * after the last one the session was asked to run, or after one that ends sbt (a failed one in batch mode).
 */
class BuildContextAccess {

  private val messageBus = new SbtMessageBus

  @volatile private var listener: Option[BuildScanListener] = None

  def getMessageBus: SbtMessageBus = messageBus

  /** The build's log output, handed line by line to the open scan; dropped while none is open. */
  val logOutput: ConsoleOut = ConsoleOut.printStreamOut(new PrintStream(new OutputStream {
    private val line = new ByteArrayOutputStream()
    override def write(b: Int): Unit = synchronized {
      line.write(b)
      if (b == '\n') flush()
    }
    override def flush(): Unit = synchronized {
      if (line.size > 0) {
        val text = line.toString("UTF-8")
        line.reset()
        new MessageBusLogWriter(listener.map(_.context.plugin).orNull).text(text)
      }
    }
  }, true, "UTF-8"))

  /** A context for the build in this state, with the configuration the system properties amend. */
  def contextFor(state: State): PluginContext = {
    val configured = Project.extract(state).get(ThisBuild / develocityConfiguration)
    Context(SystemPropertyOverrides.overrideFromProperties(configured, SystemPropertyOverrides.systemProperties), messageBus, state)
  }

  def beforeCommand(cmd: String, state: State): Unit = synchronized {
    if (listener.isEmpty && !BuildContextAccess.isSessionCommand(cmd)) {
      try {
        val commands = cmd :: BuildContextAccess.userCommands(state)
        val context = contextFor(state)
        val scan = new BuildScanListener(commands, commandAware = true, AgentContext(context, commands))
        messageBus.setMainThread(Thread.currentThread)
        messageBus.subscribe(scan)
        listener = Some(scan)
        messageBus.publish(BuildScanStart)
      } catch {
        case NonFatal(e) => state.log.warn(s"The build scan could not be started: $e")
      }
    }
    listener.foreach(_.context.plugin.setActiveState(state))
  }

  def afterCommand(cmd: String, result: Either[Throwable, State]): Unit = synchronized {
    listener.foreach { scan =>
      messageBus.publish(CommandCompleted(result.left.toOption))
      if (result.fold(_ => true, state => state.next.isInstanceOf[State.Return] || BuildContextAccess.userCommands(state).isEmpty)) {
        listener = None
        messageBus.publish(BuildScanEnd(result.fold(_ => true, BuildContextAccess.failed(scan.context.plugin.getActiveState, _))))
        try scan.publishScan(cancelled = false)
        catch { case NonFatal(e) => scan.context.logger.warn(s"The build scan could not be published: $e") }
        finally {
          messageBus.unsubscribe(scan)
          scan.stop()
        }
      }
    }
  }
}

object BuildContextAccess {

  import BasicCommandStrings._

  private val sessionCommands =
    Set(Shell, s"$IfLast $Shell", StashOnFailure, PopOnFailure, ClearOnFailure, "notifyUsersAboutShell", "exit", "")

  /** Commands sbt runs to keep a session going, which belong to no build. */
  def isSessionCommand(cmd: String): Boolean = {
    val c = cmd.trim
    sessionCommands(c) || c.startsWith(FailureWall) || c.startsWith(OnFailure + " ")
  }

  /**
   * Whether sbt reports the command that turned `before` into `after` as failed, as its exit code
   * does: sbt is to exit with a non-zero code, or the command used up the failure handler.
   */
  def failed(before: State, after: State): Boolean = (after.next match {
    case r: State.Return => r.result match { case e: xsbti.Exit => e.code != 0; case _ => false }
    case _ => false
  }) || (before.onFailure.isDefined && after.onFailure.isEmpty)

  def userCommands(state: State): List[String] =
    state.remainingCommands.map(_.commandLine).filterNot(isSessionCommand)
}
