package com.torronix.develocity.agent.sbt.internal

/**
 * Immutable set of session flags; equality compares all six fields.
 */
case class Switches(
  useCoursier: Boolean,
  offline: Boolean,
  turbo: Boolean,
  parallelExecution: Boolean,
  semanticdbEnabled: Boolean,
  /**
   * The session is interactive, i.e. commands are provided by the user directly.
   */
  interactiveMode: Boolean
)
