package com.torronix.develocity.agent.sbt.internal.listeners

import java.util.concurrent.CopyOnWriteArrayList

import com.torronix.scan.plugin.internal.events.time.Timestamp

import scala.collection.JavaConverters._

/**
 * Hands each published message to every subscribed actor, stamped with the time and thread of
 * publication. The main thread is the one that runs sbt's commands.
 */
class SbtMessageBus {

  private val subscribers = new CopyOnWriteArrayList[WorkerActor]()

  @volatile private var mainThread: Thread = Thread.currentThread

  def setMainThread(thread: Thread): Unit = mainThread = thread

  def subscribe(actor: WorkerActor): Unit = subscribers.add(actor)

  def unsubscribe(actor: WorkerActor): Unit = subscribers.remove(actor)

  def publish(msg: SbtMessage): Unit = {
    val thread = Thread.currentThread
    val info = WorkerActor.Info(Timestamp.now(), thread, thread eq mainThread)
    subscribers.asScala.foreach(_.tell(msg, info))
  }
}
