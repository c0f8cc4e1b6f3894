/*
 * Wires memory monitoring into the injector: it binds the config from the /jvmMemoryMonitoring
 * path, registers the service as a health-check provider, and supplies the default GC notification
 * emitters.
 */
package com.torronix.ratpack.memmon;

import com.google.inject.Provides;
import com.torronix.inject.ApplicationModule;
import com.torronix.ratpack.config.ConfigBinder;
import com.torronix.ratpack.config.ConfigModule;
import com.torronix.ratpack.health.HealthCheckProvider;
import com.torronix.ratpack.metrics.MetricsModule;

public final class JvmMemoryMonitoringModule extends ApplicationModule {

	@Override
	protected void configure() {
		install(new ConfigModule());
		install(new MetricsModule());
		ConfigBinder.bindConfigPath(binder(), "/jvmMemoryMonitoring", JvmMemoryMonitoringConfig.class);

		bind(JvmMemoryMonitorService.class);
		HealthCheckProvider.addProvider(binder(), JvmMemoryMonitorService.class);
		bind(GcNotificationEmitters.class).toInstance(GcNotificationEmitters.DEFAULT);
	}

	/**
	 * This provider has no scope, so each Provider.get call in JvmMemoryMonitorService.onStart
	 * builds a new monitor, and that monitor subscribes to the emitters in its constructor.
	 */
	@Provides
	static JvmMemoryMonitor provideMonitor(GcNotificationEmitters notificationEmitters, JvmMemoryMonitoringConfig config) {
		return new DefaultJvmMemoryMonitor(notificationEmitters, config.gcHistoryWindow, config.gcHistoryWindowFidelity);
	}
}
