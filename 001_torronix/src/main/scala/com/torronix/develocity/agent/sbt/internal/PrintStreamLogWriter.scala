/*
 * Writes text output to a print stream, locking on the stream so concurrent calls don't
 * interleave.
 */
package com.torronix.develocity.agent.sbt.internal

import java.io.PrintStream

class PrintStreamLogWriter(out: PrintStream) extends com.torronix.console.output.TextOutput {

  override def text(text: String): Unit = {
    out.synchronized {
      out.print(text)
    }
  }

}
