/*
 * Sends a fixed series of build-start events to an EventHandler, each tagged with the one
 * Timestamp held in stream. In order, it sends the start marker, the requested and excluded tasks,
 * the build modes, the processor count, the OS, the JVM, the JVM arguments, the locale and time
 * zone, the default charset and the agent identity. Each build-mode setting comes from Gradle's
 * StartParameter through a direct call, a reflective call or a fixed default, depending on what
 * features.isAtLeast reports. The constructor only stores references, so every value is read when
 * execute runs.
 */
package com.torronix.scan.plugin.internal.buildstart;

import com.torronix.scan.eventmodel.BuildAgent_1_0;
import com.torronix.scan.eventmodel.BuildModes_1_1;
import com.torronix.scan.eventmodel.BuildRequestedTasks_1_0;
import com.torronix.scan.eventmodel.BuildStarted_1_0;
import com.torronix.scan.eventmodel.Encoding_1_0;
import com.torronix.scan.eventmodel.Hardware_1_0;
import com.torronix.scan.eventmodel.JvmArgs_1_0;
import com.torronix.scan.eventmodel.Jvm_1_0;
import com.torronix.scan.eventmodel.Locality_1_0;
import com.torronix.scan.eventmodel.Os_1_0;
import com.torronix.scan.plugin.internal.daemon.DaemonInfo;
import com.torronix.scan.plugin.internal.download.EnvironmentInfo;
import com.torronix.scan.plugin.internal.event.EventAction;
import com.torronix.scan.plugin.internal.event.EventHandler;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.reflect.Reflect;
import com.torronix.scan.plugin.internal.version.GradleVersion2;
import com.torronix.scan.plugin.internal.version.GradleVersions;
import com.torronix.scan.transport.serial.TypeFieldSpec;

import java.lang.management.ManagementFactory;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.gradle.StartParameter;
import org.gradle.api.invocation.Gradle;
import org.gradle.internal.environment.GradleBuildEnvironment;

final class BuildStartedEmitter implements EventAction {

  /**
   * The single timestamp attached to every event sent by execute.
   */
  private Timestamp stream;
  private Gradle gradle;
  /**
   * Consulted only on Gradle 4.3 and later, where null counts as not long-living.
   */
  private DaemonInfo flags;
  private GradleVersion2 features;
  private EnvironmentInfo systemProperties;

  BuildStartedEmitter(
    Timestamp stream,
    Gradle gradle,
    DaemonInfo flags,
    GradleVersion2 features,
    EnvironmentInfo systemProperties
  ) {
    this.stream = stream;
    this.gradle = gradle;
    this.flags = flags;
    this.features = features;
    this.systemProperties = systemProperties;
  }

  @Override
  public final void execute(EventHandler handler) {
    handler.send(stream, new BuildStarted_1_0());

    StartParameter taskParameter = gradle.getStartParameter();
    // The excluded task names are copied into a new ArrayList, while the requested names are
    // passed as returned.
    handler.send(stream, new BuildRequestedTasks_1_0(taskParameter.getTaskNames(), new ArrayList<String>(taskParameter.getExcludedTaskNames())));

    StartParameter startParameter = gradle.getStartParameter();
    boolean refreshDependencies = startParameter.isRefreshDependencies();
    boolean parallel;
    if (features.isAtLeast(GradleVersions.GRADLE_2_4)) {
      parallel = startParameter.isParallelProjectExecutionEnabled();
    } else {
      // Before 2.4, parallel is derived from the reflectively read thread count, and any value
      // other than 0 counts as parallel: 0 gives false, 4 gives true.
      parallel = Reflect.callMethod(startParameter, "getParallelThreadCount", Integer.TYPE) != 0;
    }
    boolean rerunTasks = startParameter.isRerunTasks();
    boolean continuous;
    if (features.isAtLeast(GradleVersions.GRADLE_2_5)) {
      continuous = startParameter.isContinuous();
    } else {
      // Before 2.5, continuous is reported as false without consulting the start parameter.
      continuous = false;
    }
    boolean continueOnFailure = startParameter.isContinueOnFailure();
    boolean configureOnDemand = startParameter.isConfigureOnDemand();
    boolean longLiving;
    if (features.isAtLeast(GradleVersions.GRADLE_4_3)) {
      // Long-living is true only when flags is non-null and reports not single-use.
      longLiving = flags != null && !flags.isSingleUse();
    } else {
      // Older versions ask the GradleBuildEnvironment service instead, and a null lookup yields
      // false.
      GradleBuildEnvironment buildEnvironment = TypeFieldSpec.lookupService(gradle, GradleBuildEnvironment.class);
      longLiving = buildEnvironment != null && buildEnvironment.isLongLivingProcess();
    }
    boolean offline = startParameter.isOffline();
    boolean dryRun = startParameter.isDryRun();
    int workerCount;
    if (features.isAtLeast(GradleVersions.GRADLE_2_4)) {
      workerCount = startParameter.getMaxWorkerCount();
    } else {
      // Uses the same reflective count as the pre-2.4 parallel flag, so a count of 0 gives
      // workerCount 0 and parallel false together.
      workerCount = Reflect.callMethod(startParameter, "getParallelThreadCount", Integer.TYPE);
    }
    boolean buildCache;
    // The checks run newest first: 3.5 and later read the flag directly, 3.1 to 3.4 call
    // isTaskOutputCacheEnabled reflectively, and older versions report false. Testing 3.1 first
    // would send 3.5 builds down the reflective path.
    if (features.isAtLeast(GradleVersions.GRADLE_3_5)) {
      buildCache = startParameter.isBuildCacheEnabled();
    } else if (features.isAtLeast(GradleVersions.GRADLE_3_1)) {
      buildCache = Reflect.callMethod(startParameter, "isTaskOutputCacheEnabled", Boolean.TYPE);
    } else {
      buildCache = false;
    }
    // The arguments are positional, so reordering them changes which mode each value is reported
    // as.
    handler.send(stream, new BuildModes_1_1(refreshDependencies, parallel, rerunTasks, continuous, continueOnFailure, configureOnDemand, longLiving, offline, dryRun, workerCount, buildCache));

    // The processor count comes from this JVM's Runtime, not from systemProperties.
    handler.send(stream, new Hardware_1_0(Runtime.getRuntime().availableProcessors()));

    // The family name comes from EnvironmentInfo's operating system, and the other three values
    // come from system properties.
    handler.send(stream, new Os_1_0(
      systemProperties.getOperatingSystem().getFamilyName(),
      systemProperties.getSystemProperty("os.name"),
      systemProperties.getSystemProperty("os.version"),
      systemProperties.getSystemProperty("os.arch")
    ));

    handler.send(stream, new Jvm_1_0(
      systemProperties.getSystemProperty("java.version"),
      systemProperties.getSystemProperty("java.vendor"),
      systemProperties.getSystemProperty("java.runtime.name"),
      systemProperties.getSystemProperty("java.runtime.version"),
      systemProperties.getSystemProperty("java.class.version"),
      systemProperties.getSystemProperty("java.vm.info"),
      systemProperties.getSystemProperty("java.vm.name"),
      systemProperties.getSystemProperty("java.vm.version"),
      systemProperties.getSystemProperty("java.vm.vendor")
    ));

    List<String> inputArguments = ManagementFactory.getRuntimeMXBean().getInputArguments();
    // The arguments are copied and wrapped read-only, so the event holds its own snapshot rather
    // than the MXBean's list.
    handler.send(stream, new JvmArgs_1_0(Collections.unmodifiableList(new ArrayList<String>(inputArguments))));

    Locale locale = Locale.getDefault();
    TimeZone zone = TimeZone.getDefault();
    // The offset is taken at the current instant in milliseconds, so it includes any daylight
    // saving then in effect. A zone at UTC+1 during summer time gives 7200000.
    handler.send(stream, new Locality_1_0(locale.getLanguage(), locale.getCountry(), locale.getVariant(), zone.getID(), zone.getOffset(System.currentTimeMillis())));

    handler.send(stream, new Encoding_1_0(Charset.defaultCharset().name()));

    // The user name comes from a system property, while the machine name, host name and IP
    // addresses come from EnvironmentInfo.
    handler.send(stream, new BuildAgent_1_0(
      systemProperties.getSystemProperty("user.name"),
      systemProperties.getMachineName(),
      systemProperties.getHostName(),
      systemProperties.getIpAddresses()
    ));
  }

}
