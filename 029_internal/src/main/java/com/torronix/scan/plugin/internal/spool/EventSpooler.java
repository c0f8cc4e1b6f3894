/*
 * Defines a spool that takes build events one at a time and turns them into an EventStream when
 * closed. create builds a file-backed spooler whose file lies in a spool folder under
 * parentFolder.
 */
package com.torronix.scan.plugin.internal.spool;

import com.torronix.scan.common.events.model.BuildEvent;
import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.plugin.BuildScanException;
import com.torronix.scan.plugin.internal.events.EventStream;
import com.torronix.scan.plugin.internal.logging.BuildScanLogger;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.IOException;
import java.util.UUID;
import java.util.function.Supplier;

public interface EventSpooler {

  void write(BuildEvent<? extends EventData> event);

  EventStream close();

  @SuppressFBWarnings
  static EventSpooler create(final File parentFolder, final Supplier<BuildScanLogger> logger) {
    try {
      // A fresh random name gives each build its own file, because FileEventSpooler refuses a file
      // that already exists.
      String id = UUID.randomUUID().toString();
      File scanFile = new File(parentFolder, String.format("spool/%s.scan", id));
      return new FileEventSpooler(scanFile, logger);
    } catch (IOException e) {
      // File or directory creation failures reach callers as an unchecked BuildScanException.
      throw new BuildScanException("Failed to create build scan data file.", e);
    }
  }

}
