package com.torronix.scan.plugin.internal.transport

/** Hands out the byte buffers that payloads are copied through. */
final class BufferPool private (size: Int) {
  private val local = new ThreadLocal[Array[Byte]] { override def initialValue(): Array[Byte] = new Array[Byte](size) }
  def buffer(): Array[Byte] = local.get()
}

object BufferPool {
  val INSTANCE: BufferPool = new BufferPool(64 * 1024)
}
