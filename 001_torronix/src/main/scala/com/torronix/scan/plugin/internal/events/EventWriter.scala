package com.torronix.scan.plugin.internal.events

import com.torronix.scan.agent.serialization.scan.serializers.SerializerLookup
import com.torronix.scan.eventmodel.EventData
import com.torronix.scan.plugin.internal.events.store.ScanFileStore
import com.torronix.scan.plugin.internal.events.time.Timestamp

/** Appends events to the scan's store, each under the event type of its class. */
class EventWriter(store: ScanFileStore, lookup: SerializerLookup) extends EventSink {

  def append(timestamp: Timestamp, event: AnyRef): Unit = store.add(timestamp, lookup.eventTypeOf(event.getClass), event)

  override def emit(timestamp: Timestamp, data: EventData): Unit = append(timestamp, data)

  /** Keeps the event's place in the stream now; its content follows with commit. */
  def deferred[T <: AnyRef](timestamp: Timestamp): DeferredEvent[T] = {
    val slot = store.reserve(timestamp)
    new DeferredEvent[T](event => slot.commit(lookup.eventTypeOf(event.getClass), event))
  }
}

/** A reserved place in the event stream. Only the first commit counts. */
final class DeferredEvent[T <: AnyRef](onCommit: T => Unit) {
  private var committed = false

  def commit(event: T): Unit = synchronized {
    if (!committed) {
      committed = true
      onCommit(event)
    }
  }
}
