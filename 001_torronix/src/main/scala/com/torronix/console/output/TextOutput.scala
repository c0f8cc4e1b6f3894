package com.torronix.console.output

/** Somewhere text can be written to, a piece at a time. */
trait TextOutput {
  def text(text: String): Unit
}
