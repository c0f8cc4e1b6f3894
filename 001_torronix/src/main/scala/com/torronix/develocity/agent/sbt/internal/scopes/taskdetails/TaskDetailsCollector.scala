/*
 * Builds an SbtTaskDetails_1_0 record for one scoped key from the compiled sbt settings and the
 * build structure. Three lazy indexes are computed on first use and shared by every later call:
 * flattened settings by key, keys grouped by attribute key, and a reverse dependency map.
 * getTaskDetails resolves the defining scope, collects source positions, dependencies, dependents,
 * delegates and same-key siblings, and turns each key set into task ids through the
 * ScopeResolver's task index. A non-fatal failure is logged at debug level and yields None.
 */
package com.torronix.develocity.agent.sbt.internal.scopes.taskdetails

import java.nio.file.Paths

import com.torronix.develocity.agent.sbt.internal.PluginContext
import com.torronix.develocity.agent.sbt.internal.buildscan.{FileRefFactory, ScopeResolver}
import com.torronix.scan.eventmodel.sbt.file.{SbtFileRefRootType_1, SbtFileRef_1_0}
import com.torronix.scan.eventmodel.sbt.task.{SbtSourcePosition_1_0, SbtSourceRef_1_0, SbtTaskDetails_1_0}
import sbt.Def.{Flattened, ScopedKey}
import sbt.internal.util.{FilePosition, SourcePosition}
import sbt._

import scala.collection.JavaConverters._
import scala.collection.mutable
import scala.util.control.NonFatal

class TaskDetailsCollector(ctx: PluginContext, fileRefFactory: FileRefFactory, uniqueProjectRefs: ScopeResolver) {

  private lazy val flattenedByKey: Map[ScopedKey[_], Flattened] =
    Def.flattenLocals(ctx.getCompiledSettings)

  private lazy val keysByAttribute: Map[AttributeKey[_], Iterable[ScopedKey[_]]] =
    flattenedByKey.keys.groupBy(_.key)

  // For each key, the keys whose settings depend on it
  private lazy val dependents: Map[ScopedKey[_], Iterable[ScopedKey[_]]] = {
    // Reverse index: if A depends on B and C, the result holds B -> {A} and C -> {A}. Keys that
    // nothing depends on are absent, so lookups need getOrElse.
    val result = mutable.Map[ScopedKey[_], mutable.Set[ScopedKey[_]]]()
    for {
      (key, flattened) <- flattenedByKey
      dep <- flattened.dependencies
    } {
      result.getOrElseUpdate(dep, mutable.Set.empty) += key
    }
    result.toMap
  }

  def getTaskDetails(scopedKey: ScopedKey[_]): Option[SbtTaskDetails_1_0] = {
    try {
      val scope = scopedKey.scope
      val key = scopedKey.key

      // When no defining scope is found, the requested key itself is treated as the defining one.
      val definingKey = ctx.getBuildStructure.data.definingScope(scope, key) match {
        case Some(s) => ScopedKey(s, key)
        case _       => scopedKey
      }

      val sourceRef: Option[SbtSourceRef_1_0] =
        ctx.getCompiledSettings.get(definingKey)
          .flatMap { c =>
            // The completeness flag is true only when each setting yielded a file position. For
            // example, 3 settings with 2 FilePositions gives 2 != 3, so false. The size is taken
            // before distinct, so duplicate positions still count.
            c.settings.flatMap(s => toSourcePositions(s.pos)) match {
              case positions if positions.nonEmpty =>
                Some(new SbtSourceRef_1_0(
                  positions.distinct.asJava,
                  positions.size == c.settings.size
                ))
              case _ => None
            }
          }

      // The same key in other scopes
      val siblings = keysByAttribute.get(key)
        .map(_.filter(_.scope != scope))
        .getOrElse(Iterable.empty)

      // Dependencies are looked up by the requested key, while the source and linked data use the
      // defining key.
      val flattenedDeps = flattenedByKey.get(scopedKey)
        .map(_.dependencies.toSet)
        .getOrElse(Set.empty)

      val linked = sbt.internal.util.c.a.a(ctx.getCompiledSettings, definingKey)
      val dependentKeys = dependents.getOrElse(scopedKey, Iterable.empty)
      val definingDependents =
        dependentKeys.filter(r => sbt.internal.util.c.a.a(ctx.getCompiledSettings, r).contains(definingKey)).toSet

      Some(new SbtTaskDetails_1_0(
        key.description.orNull,
        sourceRef.orNull,
        toJavaRefs(flattenedDeps),
        toJavaRefs(linked),
        toJavaRefs(dependentKeys),
        toJavaRefs(definingDependents),
        toJavaRefs(delegatesOf(scopedKey), nullable = false, sorted = false),
        toJavaRefs(siblings, limit = DefaultLimit.getLimit)
      ))
    } catch {
      // NonFatal lets fatal errors such as VirtualMachineError propagate instead of being
      // swallowed.
      case NonFatal(e) =>
        ctx.getLogger.debug(s"Unable to discover $scopedKey task details")
        None
    }
  }

  private def toSourcePositions(position: SourcePosition): List[SbtSourcePosition_1_0] = {
    position match {
      case filePosition: FilePosition =>
        val sbtFileRef = {
          val path = Paths.get(filePosition.path)
          // Absolute paths go through the factory, while relative ones are recorded unchanged
          // under the SOURCE root.
          if (path.isAbsolute) {
            fileRefFactory.fromPath(path).value
          } else {
            new SbtFileRef_1_0(SbtFileRefRootType_1.SOURCE, filePosition.path)
          }
        }
        List(new SbtSourcePosition_1_0(sbtFileRef, filePosition.startLine))
      case _ =>
        Nil
    }
  }

  /**
   * Empty input gives null when nullable is set. Otherwise ids are sorted before the limit
   * applies, so the smallest ids are kept: ids 15, 3, 8 with limit 2 give [3, 8].
   */
  private def toJavaRefs(keys: Iterable[ScopedKey[_]], nullable: Boolean = true, sorted: Boolean = true, limit: Option[Int] = None): java.util.List[java.lang.Long] = {
    if (nullable && keys.isEmpty) {
      null
    } else {
      val ids = keys
        .map(sk => uniqueProjectRefs.getTaskIndex.idOf(uniqueProjectRefs.TaskCache.scopedTaskFor(sk)))
        .map(java.lang.Long.valueOf(_))
        .toList
      val result = if (sorted) ids.sorted else ids
      limit.map(n => result.take(n)).getOrElse(result)
        .asJava
    }
  }

  /**
   * Each delegate scope is paired with the same attribute key, in the order the build structure
   * returns them, which toJavaRefs keeps by passing sorted = false.
   */
  private def delegatesOf(scopedKey: ScopedKey[_]): Seq[ScopedKey[_]] =
    ctx.getBuildStructure.delegates(scopedKey.scope).map(ScopedKey(_, scopedKey.key))

}
