/*
 * Installs the app-path, MDC and error-handler modules as one unit; AppLauncher adds it first in
 * its user module layer.
 */
package com.torronix.ratpack.bootstrap;

import com.torronix.inject.ApplicationModule;
import com.torronix.ratpack.apppath.AppPathModule;
import com.torronix.ratpack.error.ErrorHandlerModule;
import com.torronix.ratpack.mdc.MdcModule;

final class CoreModule extends ApplicationModule {

    @Override
    protected void configure() {
        install(new AppPathModule());
        install(new MdcModule());
        install(new ErrorHandlerModule());
    }

}
