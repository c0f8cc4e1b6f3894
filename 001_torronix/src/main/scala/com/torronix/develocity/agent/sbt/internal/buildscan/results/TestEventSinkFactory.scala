/*
 * Builds the sink that worker test events go into, bundling the event sink, exception store, scope
 * resolver, file reference factory and fork options registry into one SinkDependencies value.
 */
package com.torronix.develocity.agent.sbt.internal.buildscan.results

import com.torronix.develocity.agent.sbt.internal.buildscan.exceptions.ExceptionDataStore
import com.torronix.develocity.agent.sbt.internal.buildscan.{FileRefFactory, ScopeResolver}
import com.torronix.develocity.agent.sbt.internal.buildscan.taskdetails.ForkOptionsStore
import com.torronix.develocity.agent.sbt.internal.tests.results.TestEventSinkImpl
import com.torronix.scan.plugin.internal.events.EventSink
import com.torronix.scan.plugin.internal.index.IdRegistry

object TestEventSinkFactory {

  def createSink(eventSink: EventSink,
                 exceptionDataStore: ExceptionDataStore,
                 uniqueProjectRefs: ScopeResolver,
                 fileRefFactory: FileRefFactory,
                 forkOptionsStore: IdRegistry[ForkOptionsStore]): WorkerEventSink = {
    // The event writer takes these dependencies implicitly. Each call builds a new sink.
    implicit val dependencies: SinkDependencies = SinkDependencies(
      eventSink,
      exceptionDataStore,
      uniqueProjectRefs,
      fileRefFactory,
      forkOptionsStore
    )
    // The writer picks up the implicit dependencies above, and the result is handed out as a
    // WorkerEventSink.
    new TestEventSinkImpl(new TestEventWriter())
  }
}
