package com.torronix.develocity.agent.sbt

import java.io.File
import java.net.{ServerSocket, URI}
import java.nio.charset.StandardCharsets
import java.nio.file.{Files, Path, Paths, StandardCopyOption}
import java.util.concurrent.TimeUnit
import java.util.jar.JarOutputStream
import java.util.zip.ZipEntry

import scala.collection.JavaConverters._

/**
 * Runs the sample build of src/test/sbt-sample in a real sbt (the launcher), with this module's
 * plugin on its meta-build's classpath.
 */
object SbtSample {

  final case class Run(exitCode: Int, output: String)

  private val workDir = Paths.get(System.getProperty("sbt.work.dir", "target/sbt-work")).toAbsolutePath
  private val launcher = System.getProperty("sbt.launch.jar")

  /** A copy of the sample build, made once; each run works in it. */
  lazy val buildDir: Path = {
    val target = workDir.resolve("sample")
    val source = Paths.get(System.getProperty("sbt.sample.dir", "src/test/sbt-sample"))
    Files.walk(source).iterator().asScala.foreach { p =>
      val to = target.resolve(source.relativize(p).toString)
      if (Files.isDirectory(p)) Files.createDirectories(to) else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING)
    }
    target
  }

  /**
   * The plugin as sbt finds plugins, in a jar with its sbt/sbt.autoplugins resource, and beside it
   * the Java classes of the parts it uses.
   */
  private lazy val pluginClasspath: String = {
    def location(c: Class[_]) = Paths.get(c.getProtectionDomain.getCodeSource.getLocation.toURI)
    val classes = location(DevelocityPlugin.getClass)
    val jar = if (Files.isDirectory(classes)) jarOf(classes, workDir.resolve("plugin.jar")) else classes
    // the parts' classes, and Kryo, whose output the scan writer extends
    val parts = Seq("com.torronix.scan.agent.serialization.scan.serializer.ScanSerializer",
      "com.torronix.enterprise.version.buildagent.BuildAgentToolVersion",
      "com.torronix.scan.plugin.internal.meta.CurrentBuildAgentVersion",
      "com.esotericsoftware.kryo.io.Output").map(n => location(Class.forName(n)))
    (jar +: parts).distinct.mkString(File.pathSeparator)
  }

  private def jarOf(dir: Path, jar: Path): Path = {
    Files.createDirectories(jar.getParent)
    val out = new JarOutputStream(Files.newOutputStream(jar))
    try Files.walk(dir).iterator().asScala.filter(Files.isRegularFile(_)).foreach { f =>
      out.putNextEntry(new ZipEntry(dir.relativize(f).toString.replace(File.separatorChar, '/')))
      Files.copy(f, out)
      out.closeEntry()
    } finally out.close()
    jar
  }

  /** Runs sbt with the given system properties and commands, and gives its exit code and output. */
  def sbt(properties: Map[String, String], commands: String*): Run = {
    val sbtHome = workDir.resolve("sbt-home")
    val repos = sbtHome.resolve("repositories")
    Files.createDirectories(sbtHome)
    Files.write(repos, "[repositories]\n  local\n  maven-central\n".getBytes(StandardCharsets.UTF_8))
    val props = Map(
      "sbt.override.build.repos" -> "true",
      "sbt.repository.config" -> repos.toString,
      "sbt.boot.directory" -> sbtHome.resolve("boot").toString,
      "sbt.global.base" -> sbtHome.resolve("global").toString,
      "sbt.ivy.home" -> sbtHome.resolve("ivy").toString,
      "sbt.log.noformat" -> "true",
      "sbt.server.forcestart" -> "false",
      "sample.pluginClasspath" -> pluginClasspath
    ) ++ properties
    val javaCmd = Paths.get(System.getProperty("java.home"), "bin", "java").toString
    val cmd = Seq(javaCmd) ++ props.map { case (k, v) => s"-D$k=$v" } ++ Seq("-jar", launcher) ++ commands
    val log = Files.createTempFile(workDir, "sbt", ".log")
    val process = new ProcessBuilder(cmd: _*).directory(buildDir.toFile).redirectErrorStream(true)
      .redirectOutput(log.toFile).redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null"))).start()
    if (!process.waitFor(10, TimeUnit.MINUTES)) process.destroyForcibly()
    Run(process.exitValue(), new String(Files.readAllBytes(log), StandardCharsets.UTF_8))
  }

  /** The scans kept for a later publish below a storage directory (by default in sbt's global base). */
  def keptScans(storage: Path = workDir.resolve("sbt-home/global/.develocity")): List[Path] =
    if (!Files.isDirectory(storage)) Nil
    else Files.walk(storage).iterator().asScala.filter(_.endsWith(Paths.get("previous", "scan.scan"))).toList

  def freePort(): Int = {
    val socket = new ServerSocket(0)
    try socket.getLocalPort finally socket.close()
  }

  /** The id at the end of the scan link the run printed. */
  def scanIdIn(output: String, baseUrl: String): Option[String] =
    (java.util.regex.Pattern.quote(baseUrl + "s/") + "(\\w+)").r.findFirstMatchIn(output).map(_.group(1))

  def get(url: String): String = {
    val in = URI.create(url).toURL.openStream()
    try new String(in.readAllBytes(), StandardCharsets.UTF_8) finally in.close()
  }
}
