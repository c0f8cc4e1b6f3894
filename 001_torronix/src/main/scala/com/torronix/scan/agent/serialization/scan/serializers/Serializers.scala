package com.torronix.scan.agent.serialization.scan.serializers

import com.torronix.scan.agent.serialization.scan.event.SbtEventType

/** Finds the event type under which an event class is written. */
trait SerializerLookup {
  def eventTypeOf(eventClass: Class[_]): SbtEventType
}

object Serializers {

  private lazy val byClass: Map[Class[_], SbtEventType] =
    SbtEventType.values().map(t => (t.getDataClass: Class[_]) -> t).toMap

  def forEventClass(eventClass: Class[_]): SbtEventType =
    byClass.getOrElse(eventClass, throw new IllegalArgumentException(s"No sbt event type for $eventClass"))
}
