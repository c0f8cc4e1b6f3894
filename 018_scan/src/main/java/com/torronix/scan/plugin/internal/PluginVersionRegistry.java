package com.torronix.scan.plugin.internal;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Collects the reported versions of the build scan plugin, in the order they were recorded.
 */
public final class PluginVersionRegistry {

  private final PluginVersionRecorder recorder = new PluginVersionRecorder(this);

  /**
   * The LinkedHashSet drops duplicate versions and keeps the order they were first recorded in.
   */
  final Set<String> versions = new LinkedHashSet<String>();

  public PluginVersionRecorder getRecorder() {
    return recorder;
  }

  public Set<String> getVersions() {
    return Collections.unmodifiableSet(versions);
  }

  /**
   * Needs at least one recorded version; on an empty set iterator().next() throws
   * NoSuchElementException.
   */
  public String firstVersion() {
    return versions.iterator().next();
  }
}
