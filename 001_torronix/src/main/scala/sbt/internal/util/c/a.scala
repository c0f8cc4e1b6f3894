package sbt.internal.util.c

import sbt.Def.{Compiled, ScopedKey}

/** The keys that the settings of a key refer to directly, as written in the build. */
object a {
  def a(compiled: Map[ScopedKey[_], Compiled[_]], key: ScopedKey[_]): Set[ScopedKey[_]] =
    compiled.get(key).map(_.dependencies.toSet[ScopedKey[_]]).getOrElse(Set.empty)
}
