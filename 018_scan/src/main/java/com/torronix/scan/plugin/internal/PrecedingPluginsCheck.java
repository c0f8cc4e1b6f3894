package com.torronix.scan.plugin.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.gradle.api.Plugin;
import org.gradle.api.Project;
import org.gradle.api.logging.Logger;
import org.gradle.api.logging.Logging;

/**
 * Class representing a check for plugins that are applied before the build scan plugin.
 */
public final class PrecedingPluginsCheck {

  private static final Logger LOG = Logging.getLogger(PrecedingPluginsCheck.class);

  /**
   * Plugins expected before this one. They never count as preceding and are left out of the log.
   */
  private static List<String> KNOWN_PRECEDING_PLUGINS = Collections.singletonList("org.gradle.api.plugins.HelpTasksPlugin");

  private final List<String> appliedPlugins;

  private boolean hasPrecedingPlugins;

  /**
   * Create a preceding plugin check based to the list of plugins
   *
   * @param appliedPlugins list of applied plugins
   */
  private PrecedingPluginsCheck(List<String> appliedPlugins) {
    this.appliedPlugins = Collections.unmodifiableList(appliedPlugins);
    // True when any applied plugin's class name is outside KNOWN_PRECEDING_PLUGINS. An empty list,
    // or one holding only HelpTasksPlugin, gives false.
    this.hasPrecedingPlugins = !KNOWN_PRECEDING_PLUGINS.containsAll(appliedPlugins);
    logPrecedingPlugins();
  }

  private void logPrecedingPlugins() {
    // Runs once, from the constructor, and only when info logging is on. Output is a header line
    // followed by " - name" for each unknown plugin, joined with the line separator.
    if (LOG.isInfoEnabled() && hasPrecedingPlugins) {
      List<String> lines = new ArrayList<String>(appliedPlugins.size());
      lines.add("The following plugins were applied before the build scan plugin: ");
      for (String appliedPlugin : appliedPlugins) {
        if (!KNOWN_PRECEDING_PLUGINS.contains(appliedPlugin)) {
          lines.add(" - " + appliedPlugin);
        }
      }
      LOG.info(BuildScanUtils.join(lines));
    }
  }

  /**
   * Returns if there are any preceding plugins.
   *
   * @return true if there are preceding plugins
   */
  public boolean isPrecedingPluginsPresent() {
    return hasPrecedingPlugins;
  }

  /**
   * Create a preceding plugin check based on the plugins applied to the project.
   *
   * @param rootProject the root project of the build
   * @return the preceding plugin check
   */
  public static PrecedingPluginsCheck create(Project rootProject) {
    // The assertion runs only with assertions enabled. Otherwise a non-root project is checked as
    // given.
    assert rootProject.getRootProject() == rootProject;
    List<String> appliedPlugins = new ArrayList<String>();
    // Class names are collected in the iteration order of the project's plugin container.
    for (Plugin plugin : rootProject.getPlugins()) {
      appliedPlugins.add(plugin.getClass().getName());
    }
    return new PrecedingPluginsCheck(appliedPlugins);
  }

}
