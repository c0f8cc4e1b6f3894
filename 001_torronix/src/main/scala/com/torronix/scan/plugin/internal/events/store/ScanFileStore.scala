/*
 * Serializes events into one scan file under the store's lock. A queue of slots keeps events in
 * the order their slots were taken, whether a slot is filled at once by add or later by a reserved
 * slot's commit. flushReady writes from the head of the queue until it meets an empty slot, so one
 * uncommitted reservation holds back every later event. close writes the filled slots that remain
 * and drops the empty ones.
 */
package com.torronix.scan.plugin.internal.events.store

import java.io.{BufferedOutputStream, File, FileOutputStream}
import java.nio.file.Files
import java.util.UUID

import com.torronix.develocity.agent.sbt.internal.AgentEnvironment
import com.torronix.scan.agent.serialization.scan.event.{SbtEventType, ScanEvent}
import com.torronix.scan.agent.serialization.scan.serializer.ScanSerializer
import com.torronix.scan.eventmodel.EventData
import com.torronix.scan.plugin.internal.events.time.Timestamp
import com.torronix.scan.plugin.internal.logging.InternalLogger

import scala.collection.mutable

/**
 * Writes a build's events to its scan file, in the order their places were taken. A reserved place
 * holds back the events after it until it is committed; places never committed are left out when
 * the store closes.
 */
final class ScanFileStore(val file: File, environment: AgentEnvironment, bufferSize: Int, logger: InternalLogger) {

  final class Slot(val timestamp: Timestamp) {
    /**
     * None until the slot is filled. Only a filled slot at the head of the queue can be written.
     */
    @volatile var content: Option[(SbtEventType, AnyRef)] = None

    /**
     * Takes the store's lock, not the slot's, so a commit cannot interleave with add or close.
     * After close, the content is set but nothing is written.
     */
    def commit(eventType: SbtEventType, event: AnyRef): Unit = ScanFileStore.this.synchronized {
      content = Some((eventType, event))
      flushReady()
    }
  }

  private val pending = mutable.Queue.empty[Slot]
  /**
   * Numbers the written events from 1 in file order, counting only slots that are actually
   * written.
   */
  private var sequence = 0
  private var closed = false
  /**
   * The directory and file are created only when the first event is written. A store closed with
   * no events creates them in close, because close touches the serializer.
   */
  private lazy val serializer = {
    Files.createDirectories(file.toPath.getParent)
    new ScanSerializer(environment.toolVersion, new BufferedOutputStream(new FileOutputStream(file), bufferSize))
  }

  /**
   * The slot is filled before it is queued, so it is written at once unless an earlier reservation
   * is still empty.
   */
  def add(timestamp: Timestamp, eventType: SbtEventType, event: AnyRef): Unit = synchronized {
    val slot = new Slot(timestamp)
    slot.content = Some((eventType, event))
    pending.enqueue(slot)
    flushReady()
  }

  /**
   * For example, reserve A, add B, add C leaves B and C queued until A is committed; then A, B and
   * C are written as 1, 2 and 3.
   */
  def reserve(timestamp: Timestamp): Slot = synchronized {
    val slot = new Slot(timestamp)
    pending.enqueue(slot)
    slot
  }

  /**
   * Stops at the first unfilled slot, and does nothing once the store is closed.
   */
  private def flushReady(): Unit =
    while (!closed && pending.nonEmpty && pending.head.content.isDefined) write(pending.dequeue())

  private def write(slot: Slot): Unit = {
    val (eventType, event) = slot.content.get
    sequence += 1
    serializer.write(new ScanEvent[EventData](eventType, slot.timestamp.wallClock, null, sequence, event.asInstanceOf[EventData]))
  }

  /** Writes what can be written, drops the places never committed, and closes the file. */
  def close(): File = synchronized {
    // A second close only returns the file.
    if (!closed) {
      while (pending.nonEmpty) {
        val slot = pending.dequeue()
        if (slot.content.isDefined) write(slot)
        else logger.debug("A reserved scan event was never committed")
      }
      serializer.close()
      closed = true
    }
    file
  }
}

object ScanFileStore {
  /**
   * A random UUID in the name gives each store its own file in the scan data directory.
   */
  def create(environment: AgentEnvironment, bufferSize: Int, logger: InternalLogger): ScanFileStore =
    new ScanFileStore(new File(environment.scanDataDirectory, s"scan-${UUID.randomUUID()}.scan"), environment, bufferSize, logger)
}
