/*
 * Turns the "/appPath" config into a singleton AppPath and attaches it to each execution that
 * Ratpack initializes through an ExecInitializer, so code running in that execution can look it
 * up.
 */
package com.torronix.ratpack.apppath;

import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.torronix.inject.ApplicationModule;
import com.torronix.ratpack.config.ConfigBinder;
import com.torronix.ratpack.config.ConfigModule;

import javax.inject.Inject;

import ratpack.exec.ExecInitializer;
import ratpack.exec.Execution;

public final class AppPathModule extends ApplicationModule {

    @Override
    protected void configure() {
        install(new ConfigModule());
        ConfigBinder.bindConfigPath(binder(), "/appPath", AppPathConfig.class);
        bind(AppPathInitializer.class);
    }

    @Provides @Singleton
    static AppPath provideAppPath(AppPathConfig config) {
        return AppPath.of(config.getBase());
    }

    private static final class AppPathInitializer implements ExecInitializer {

        private final AppPath appPath;

        @Inject
        AppPathInitializer(AppPath appPath) {
            this.appPath = appPath;
        }

        @Override
        public void init(Execution execution) {
            // Adding the AppPath to the execution's registry makes it retrievable from that
            // execution without injection.
            execution.add(appPath);
        }
    }

}
