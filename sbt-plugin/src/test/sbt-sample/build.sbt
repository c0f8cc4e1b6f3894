import com.torronix.develocity.agent.sbt.api.configuration._

// A Java project with one passing, one flaky and one failing test.
name := "sbt-sample"
crossPaths := false
autoScalaLibrary := false
libraryDependencies += "com.github.sbt" % "junit-interface" % "0.13.3" % Test
Test / testOptions += Tests.Argument(TestFrameworks.JUnit, "-a")

// The scan server and the test retry come from -Dsample.server, -Dsample.maxRetries and
// -Dsample.flakyPolicy=Fail|DoNotFail.
ThisBuild / develocityConfiguration := DevelocityConfiguration(
  server = Server(url = sys.props.get("sample.server").map(new URL(_))),
  testRetryConfiguration = TestRetryConfiguration(
    maxRetries = sys.props.get("sample.maxRetries").fold(1)(_.toInt),
    flakyTestPolicy = if (sys.props.get("sample.flakyPolicy").contains("Fail")) FlakyTestPolicy.Fail else FlakyTestPolicy.DoNotFail
  )
)
