package com.torronix.develocity.agent.sbt.internal.buildscan

import java.io.File
import java.nio.file.Path

import com.torronix.scan.eventmodel.sbt.file.{SbtFileRefRootType_1, SbtFileRef_1_0}
import com.torronix.scan.plugin.internal.index.{Hashable, Hasher}

/** A file as the scan names it: below one of the known roots, else by its absolute path. */
final case class FileRef(value: SbtFileRef_1_0) extends Hashable {
  def toEventModel: AnyRef = value

  override def applyTo(spec: Hasher): Unit = {
    spec.putString(value.root.name)
    spec.putString(value.path)
  }
}

/** Makes file references relative to the build's root, sbt's global base or the user's home. */
final class FileRefFactory(roots: Seq[(SbtFileRefRootType_1, Path)]) {

  def fileRef(path: Path): FileRef = fromPath(path)

  def fromPath(path: Path): FileRef = {
    val p = path.toAbsolutePath.normalize
    roots.collectFirst { case (root, base) if p.startsWith(base) =>
      FileRef(new SbtFileRef_1_0(root, base.relativize(p).toString.replace(File.separatorChar, '/')))
    }.getOrElse(FileRef(new SbtFileRef_1_0(SbtFileRefRootType_1.ABSOLUTE, p.toString.replace(File.separatorChar, '/'))))
  }
}
