package com.torronix.develocity.agent.sbt.internal.scan

import com.torronix.develocity.agent.sbt.internal.logging.UserLogger
import sbt.util.Logger

/** The scan service of an sbt build: it reports through the build's logger. */
class SbtScanService(logger: Logger) extends UserLogger(logger)
