package com.torronix.develocity.agent.sbt.internal.buildscan.results

import com.torronix.develocity.agent.sbt.internal.buildscan.exceptions.ExceptionDataStore
import com.torronix.develocity.agent.sbt.internal.buildscan.{FileRefFactory, ScopeResolver}
import com.torronix.develocity.agent.sbt.internal.buildscan.taskdetails.ForkOptionsStore
import com.torronix.scan.plugin.internal.d.b_2
import com.torronix.scan.plugin.internal.f.i

object TestEventSinkFactory {

  def createSink(eventSink: b_2,
                 exceptionDataStore: ExceptionDataStore,
                 uniqueProjectRefs: ScopeResolver,
                 fileRefFactory: FileRefFactory,
                 forkOptionsStore: i[ForkOptionsStore]): WorkerEventSink = {
    // TestEventSinkImpl is built without explicit arguments, so these dependencies must stay
    // implicit here. Each call builds a new sink.
    implicit val dependencies: SinkDependencies = SinkDependencies(
      eventSink,
      exceptionDataStore,
      uniqueProjectRefs,
      fileRefFactory,
      forkOptionsStore
    )
    new TestEventSinkImpl()
  }
}
