/*
 * Hands out SelectorRun values whose run count rises separately for each suite id and selector
 * pair, and holds the shared store that assigns each run its sequence number.
 */
package com.torronix.develocity.agent.sbt.internal.buildscan.results

import java.util.concurrent.atomic.AtomicLong

import com.torronix.scan.plugin.internal.index.{IdRegistries, IdRegistry}
import sbt.testing.Selector

import scala.collection.mutable

object RunRegistry {

  private val counters: mutable.Map[(Long, Selector), AtomicLong] = mutable.Map.empty

  private val runStore: IdRegistry[SelectorRun] = IdRegistries.create[SelectorRun]

  def getRunStore: IdRegistry[SelectorRun] = runStore

  private def getCounters = counters

  // each suite and selector pair counts its own runs
  def nextRun(testSuiteId: Long, selector: Selector): SelectorRun = {
    // The first call for a pair yields run count 0, the next 1, and so on.
    new SelectorRun(testSuiteId, selector, getCounters.getOrElseUpdate((testSuiteId, selector), new AtomicLong).getAndIncrement())
  }
}
