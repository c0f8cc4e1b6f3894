/*
 * Builds a build scan publisher from the plugin context and runs it once. Every input comes from
 * that one context: the connection and publish settings come from its configuration, and the
 * environment, plugin info and build events components all take the same scan service. The offline
 * flag, current connection options and a failure message supplier are passed as well.
 */
package com.torronix.develocity.agent.sbt.internal

import com.torronix.develocity.agent.sbt.internal.connection.ConnectionOptions
import com.torronix.scan.plugin.internal.BuildScanPublisher

import com.torronix.develocity.agent.sbt.internal.config.ConnectionSettingsFactory
import com.torronix.develocity.agent.sbt.internal.buildscan.ScanPublishSettings
import com.torronix.develocity.agent.sbt.internal.buildscan.ScanComponents
import com.torronix.scan.plugin.internal.system.SystemAccess
import com.torronix.scan.plugin.internal.host.HostAccess
import sbt.internal.util.TerminalAccess

class BuildScanRunner(context: PluginContext) {

  def run(): Unit = {
    // Read once and passed to each component, so they all work against the same service instance.
    val scanService = context.getScanService

    BuildScanPublisher.create(
      scanService,
      ConnectionSettingsFactory.connectionSettings(context.getConfiguration),
      ScanComponents.environment(scanService, context),
      ScanComponents.pluginInfo(context.getPluginVersion, scanService, context),
      ScanComponents.buildEvents(scanService, SystemAccess.INSTANCE, HostAccess.INSTANCE, context),
      ScanPublishSettings.create(context.getConfiguration, scanService, TerminalAccess),
      PublishFailureMessage.getMessageSupplier,
      context.isOffline,
      ConnectionOptions.current()
    )
      .run()
  }

}
