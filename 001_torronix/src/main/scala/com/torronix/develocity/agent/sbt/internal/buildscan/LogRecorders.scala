/*
 * Turns each log message into one styled-text event in the scan, only while build logging capture
 * is on, tagging it with the id of the task that published it when there is one.
 */
package com.torronix.develocity.agent.sbt.internal.buildscan

import com.torronix.develocity.agent.sbt.internal.AgentContext
import com.torronix.develocity.agent.sbt.internal.listeners.{LogMessage, WorkerActor}
import com.torronix.scan.eventmodel.sbt.output.{SbtOutputSpan_1_0, SbtOutputStyledText_1_1}
import com.torronix.scan.plugin.internal.events.EventWriter

/** Writes the build's log output to the scan, when build logging is captured. */
final class LogRecorder(context: AgentContext, eventWriter: EventWriter, taskGraph: TaskGraph) {

  def onLogMessage(info: WorkerActor.Info, message: LogMessage): Unit =
    if (context.configuration.buildScan.capture.buildLogging) {
      // With a publish task, the owner is that task's id from the task graph; without one it is
      // null, and the event is written with no owner.
      val owner = message.publishTask.map(t => java.lang.Long.valueOf(taskGraph.taskIds.idOf(taskGraph.taskNodes.nodeOf(t)))).orNull
      eventWriter.append(info.timestamp, new SbtOutputStyledText_1_1(java.util.Collections.singletonList(new SbtOutputSpan_1_0(message.text)), owner))
    }
}

object LogRecorders {
  def create(context: AgentContext, eventWriter: EventWriter, taskGraph: TaskGraph): LogRecorder = new LogRecorder(context, eventWriter, taskGraph)
}
