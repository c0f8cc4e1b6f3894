// The plugin under test, from the classpath that -Dsample.pluginClasspath names, else from the
// jars that `mvn install` puts into the local Maven repository (with Kryo, which the scan writer uses).
Compile / unmanagedJars ++= {
  val m2 = file(sys.props("user.home")) / ".m2" / "repository"
  val jars = sys.props.get("sample.pluginClasspath").map(_.split(java.io.File.pathSeparator).toSeq.map(file))
    .getOrElse(Seq(m2 / "com/torronix/sbt-plugin/1.0-SNAPSHOT/sbt-plugin-1.0-SNAPSHOT.jar", m2 / "com/torronix/parts/1.0-SNAPSHOT/parts-1.0-SNAPSHOT.jar",
      m2 / "com/esotericsoftware/kryo/5.6.2/kryo-5.6.2.jar"))
  jars.map(Attributed.blank)
}
