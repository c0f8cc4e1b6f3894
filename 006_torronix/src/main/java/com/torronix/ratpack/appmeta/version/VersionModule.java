/*
 * Wires the version-related types: binds ApplicationIdentity to the "/appId" config path, and
 * creates the start time eagerly so it reflects injector creation rather than first injection.
 */
package com.torronix.ratpack.appmeta.version;

import com.torronix.inject.ApplicationModule;
import com.torronix.ratpack.config.ConfigBinder;
import com.torronix.ratpack.config.ConfigModule;

public final class VersionModule extends ApplicationModule {

    @Override
    protected void configure() {
        install(new ConfigModule());
        install(new com.torronix.ratpack.core.CoreModule());

        ConfigBinder.bindConfigPath(binder(), "/appId", ApplicationIdentity.class);
        bind(VersionLogger.class);
        bind(AppStartTime.class).asEagerSingleton();
        bind(BuildTimestamp.class);
    }

}
