/*
 * Turns sbt test groups and loaded test frameworks into a TestClassInfos lookup that pairs each
 * test class name with its group's run policy and a framework kind found by fingerprint matching.
 * createPlan builds a new lookup on each call, while getPlan returns a fixed plan that holds an
 * empty map.
 */
package com.torronix.develocity.agent.sbt.internal.testing.results

import com.torronix.develocity.agent.sbt.internal.buildscan.results.{TestClassInfos, TestFramework, TestFrameworkResolver}
import com.torronix.develocity.agent.sbt.internal.buildscan.results.TestClassInfos.TestClassInfo
import sbt.Tests
import sbt.testing.{Fingerprint, Framework}

object TestPlanner {

  private val plan = new TestClassInfos(Map.empty)

  def getPlan: TestClassInfos = {
    plan
  }

  def createPlan(testGroups: List[Tests.Group], frameworks: List[Framework]): TestClassInfos = {
    // Framework order is kept in the flattened pairs, so when several frameworks match, findKind
    // picks the one listed earliest.
    val fingerprintPerFramework = frameworks.flatMap(fingerprintPairs)
    // Every test of every group becomes one name-to-info pair; if two groups list the same test
    // name, toMap keeps the pair from the later group.
    val nameToInformation = testGroups
      .map(group => (group, group.runPolicy))
      .flatMap { case (group, policy) =>
        group.tests
          .map(test => (test, findKind(test.fingerprint, fingerprintPerFramework)))
          .map { case (test, kind) => test.name -> TestClassInfo(policy, kind) }
      }
      .toMap

    new TestClassInfos(nameToInformation)
  }

  private def fingerprintPairs(framework: Framework) = {
    framework.fingerprints.map(fingerprint => (fingerprint, framework))
  }

  private def findKind(fingerprint: Fingerprint, fingerprints: List[(Fingerprint, Framework)]) = {
    // The first framework with a matching fingerprint decides the kind of the test
    fingerprints.collectFirst {
      // A test whose fingerprint no framework matches falls through to TestFramework.Other.
      case (f, framework) if sbt.TestFramework.matches(f, fingerprint) =>
        TestFrameworkResolver.resolve(framework.getClass.getName)
    }.getOrElse(TestFramework.Other)
  }
}
