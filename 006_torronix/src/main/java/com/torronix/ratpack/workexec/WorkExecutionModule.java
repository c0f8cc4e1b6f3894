/*
 * Wires the work-execution feature into the injector. It demands an existing ExecController
 * binding, installs the cache and config modules, reads WorkExecutorServiceConfig from the
 * "/workExec" config path, and exposes the registry.
 */
package com.torronix.ratpack.workexec;

import com.torronix.inject.ApplicationModule;
import com.torronix.ratpack.cache.CacheModule;
import com.torronix.ratpack.config.ConfigBinder;
import com.torronix.ratpack.config.ConfigModule;

import ratpack.exec.ExecController;

public final class WorkExecutionModule extends ApplicationModule {

    @Override
    protected void configure() {
        requireBinding(ExecController.class);
        install(new CacheModule());
        install(new ConfigModule());
        install(new com.torronix.ratpack.config.ConfigModule());
        ConfigBinder.bindConfigPath(binder(), "/workExec", WorkExecutorServiceConfig.class);

        // As an eager singleton, the registry implementation is created when the injector starts,
        // and the interface binding on the next line resolves to it.
        bind(WorkExecutorRegistryImpl.class).asEagerSingleton();
        bind(WorkExecutorRegistry.class).to(WorkExecutorRegistryImpl.class);
    }
}
