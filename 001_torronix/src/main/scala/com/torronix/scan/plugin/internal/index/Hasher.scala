package com.torronix.scan.plugin.internal.index

import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

import scala.collection.JavaConverters._

/** Collects the parts that make up an identity. */
final class Hasher {
  private val digest = MessageDigest.getInstance("SHA-256")

  def putString(s: String): Hasher = {
    putLong(s.length)
    digest.update(s.getBytes(StandardCharsets.UTF_8))
    this
  }

  def putLong(l: Long): Hasher = {
    var i = 0
    while (i < 8) { digest.update((l >>> (8 * i)).toByte); i += 1 }
    this
  }

  def hash(): String = digest.digest().map("%02x".format(_)).mkString
}

/** Something whose identity is the parts it puts into a Hasher. */
trait Hashable {
  def applyTo(spec: Hasher): Unit
}

object Hashable {
  def hashOf(value: Hashable): String = {
    val hasher = new Hasher
    value.applyTo(hasher)
    hasher.hash()
  }
}

/** An id and whether this call assigned it. */
final case class AssignedId(id: Long, created: Boolean)

/**
 * Gives each distinct identity a number, 1, 2, 3, ... in the order they are first seen. Values with
 * the same hashed parts share one id.
 */
final class IdRegistry[T <: Hashable] {
  private val counter = new AtomicLong
  private val ids = new ConcurrentHashMap[String, java.lang.Long]()
  private val firsts = new ConcurrentHashMap[T, java.lang.Long]()

  def getOrAssign(value: T): AssignedId = synchronized {
    val key = Hashable.hashOf(value)
    val existing = ids.get(key)
    if (existing != null) AssignedId(existing, created = false)
    else {
      val id = counter.incrementAndGet()
      ids.put(key, id)
      firsts.put(value, id)
      AssignedId(id, created = true)
    }
  }

  def contains(value: T): Boolean = ids.containsKey(Hashable.hashOf(value))

  /** The id of a value, assigned now if it has none. */
  def idOf(value: T): Long = getOrAssign(value).id

  def isEmpty(): Boolean = ids.isEmpty

  /** Each identity with its id, under the first value that was given it. */
  def asMap(): java.util.Map[T, java.lang.Long] = new java.util.HashMap[T, java.lang.Long](firsts)
}

object IdRegistries {
  def create[T <: Hashable]: IdRegistry[T] = new IdRegistry[T]
}
