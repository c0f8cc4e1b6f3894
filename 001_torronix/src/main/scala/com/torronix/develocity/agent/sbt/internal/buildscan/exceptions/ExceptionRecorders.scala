/*
 * Records exceptions into three tables whose ids start at 1 in first-seen order: exceptions keyed
 * by the Throwable, stack traces keyed by their list of frame ids, and frames keyed by value.
 * record walks the cause and the suppressed exceptions recursively, and exceptionData exports the
 * three tables as Java maps. Both methods lock the recorder.
 */
package com.torronix.develocity.agent.sbt.internal.buildscan.exceptions

import com.torronix.develocity.agent.sbt.internal.AgentContext
import com.torronix.scan.eventmodel.sbt.exception.{SbtExceptionData_1_0, SbtException_1_0, SbtStackFrame_1_0, SbtStackTrace_1_0}

import scala.collection.JavaConverters._
import scala.collection.mutable

/**
 * Gives each exception, stack trace and stack frame of the build an id, equal ones sharing it, and
 * hands them all over as one event at the end.
 */
trait ExceptionDataStore {
  def record(throwable: Throwable): Long
  def exceptionData: SbtExceptionData_1_0
}

final class ExceptionRecorder extends ExceptionDataStore {

  private val exceptions = mutable.LinkedHashMap.empty[Throwable, (Long, SbtException_1_0)]
  private val stackTraces = mutable.LinkedHashMap.empty[List[Long], Long]
  private val frames = mutable.LinkedHashMap.empty[SbtStackFrame_1_0, Long]

  def record(throwable: Throwable): Long = synchronized {
    exceptions.get(throwable) match {
      case Some((id, _)) => id
      case None =>
        val id = exceptions.size + 1L
        // The id is taken and a null placeholder stored before recursing, so a cause chain that
        // loops back returns this id instead of recursing forever; the placeholder is replaced
        // below. E.g. the first throwable gets 1 and its cause 2.
        exceptions(throwable) = (id, null)
        val causes = (Option(throwable.getCause).toList ++ throwable.getSuppressed).map(t => java.lang.Long.valueOf(record(t)))
        val frameIds = throwable.getStackTrace.toList.map { f =>
          val frame = new SbtStackFrame_1_0(f.getClassName, f.getMethodName, f.getFileName, f.getLineNumber)
          // Frames equal as SbtStackFrame_1_0 values share one id.
          frames.getOrElseUpdate(frame, frames.size + 1L)
        }
        // Exceptions whose traces have the same list of frame ids share one trace id.
        val traceId = stackTraces.getOrElseUpdate(frameIds, stackTraces.size + 1L)
        exceptions(throwable) = (id, new SbtException_1_0(throwable.getClass.getName, throwable.getMessage, traceId, causes.asJava))
        id
    }
  }

  /** Null when nothing was recorded. */
  def exceptionData: SbtExceptionData_1_0 = synchronized {
    if (exceptions.isEmpty) null
    else new SbtExceptionData_1_0(
      exceptions.values.map { case (id, e) => java.lang.Long.valueOf(id) -> e }.toMap.asJava,
      stackTraces.map { case (ids, id) => java.lang.Long.valueOf(id) -> new SbtStackTrace_1_0(ids.map(java.lang.Long.valueOf).asJava) }.toMap.asJava,
      frames.map { case (frame, id) => java.lang.Long.valueOf(id) -> frame }.toMap.asJava)
  }
}

object ExceptionRecorders {
  def create(context: AgentContext): ExceptionRecorder = new ExceptionRecorder
}
