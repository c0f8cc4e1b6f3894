/*
 * Exposes a JvmMemoryMonitor as two metric gauges and two Ratpack health checks. The service
 * obtains a monitor from the provider on start, then closes and clears it on stop. The gauges and
 * health checks read through that field.
 */
package com.torronix.ratpack.memmon;

import com.codahale.metrics.MetricRegistry;
import com.google.common.collect.ImmutableList;
import com.torronix.ratpack.health.HealthCheckProvider;
import com.torronix.ratpack.shutdown.TrackedService;
import com.torronix.ratpack.metrics.MetricsOperationProvider;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Collection;
import java.util.function.DoubleSupplier;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

import ratpack.exec.Operation;
import ratpack.exec.Promise;
import ratpack.health.HealthCheck;
import ratpack.service.StartEvent;
import ratpack.service.StopEvent;

@SuppressFBWarnings(
	value = "SECFSM",
	justification = "String format parameters are local only."
)
@Singleton
final class JvmMemoryMonitorService implements TrackedService, HealthCheckProvider, MetricsOperationProvider {

	final static String gcHeapPressureCheckName = "JvmGcHeapPressure";
	final static String lowPoolMemoryCheckName = "JvmLowPoolMemory";

	private final JvmMemoryMonitoringConfig config;
	private final Provider<JvmMemoryMonitor> monitorProvider;

	private JvmMemoryMonitor monitor;

	@Inject
	JvmMemoryMonitorService(JvmMemoryMonitoringConfig config, Provider<JvmMemoryMonitor> monitorProvider) {
		this.config = config;
		this.monitorProvider = monitorProvider;
	}

	@Override
	public Operation createOperation(MetricRegistry metricRegistry) {
		return Operation.of(() -> {
			// The outer lambda supplies the gauge and the inner one is the gauge itself, which
			// reads the monitor field on every read and reports a percentage, so a ratio of 0.12
			// reads as 12.
			metricRegistry.gauge("memmon.gcOverhead", () -> () -> monitor.getGcOverhead() * 100);
			metricRegistry.gauge("memmon.oldGenPoolUsedAfterGc", () -> () -> monitor.getOldGenPoolUsedAfterGc() * 100);
		});
	}

	@Override
	public void onStart(StartEvent event) {
		monitor = monitorProvider.get();
	}

	@Override
	public void onStop(StopEvent event) {
		monitor.close();
		monitor = null;
	}

	@Override
	public Collection<HealthCheck> healthChecks() {
		// Each monitor::... reference binds to the monitor held when healthChecks is called, not
		// when a check later runs.
		return ImmutableList.of(
			createHealthCheck(gcHeapPressureCheckName, config.gcOverheadThresholdPercentage, "GC overhead at %d%%", monitor::getGcOverhead),
			createHealthCheck(lowPoolMemoryCheckName, config.lowPoolMemoryThresholdPercentage, "Old gen pool memory after last GC at %d%%", monitor::getOldGenPoolUsedAfterGc)
		);
	}

	private static HealthCheck createHealthCheck(String name, int percentageThreshold, String messageFormat, DoubleSupplier value) {
		return HealthCheck.of(name, ignored -> {
			// The cast truncates toward zero, so 0.499 gives 49 and passes a threshold of 50,
			// while 0.5 gives 50 and fails; reaching the threshold itself counts as unhealthy.
			int percentage = (int) (value.getAsDouble() * 100);
			String message = String.format(messageFormat, percentage);
			return Promise.value(percentage < percentageThreshold ? HealthCheck.Result.healthy(message) : HealthCheck.Result.unhealthy(message));
		});
	}
}
