/*
 * Groups the application-mode and version bindings, so installing this one module brings in both
 * sets of providers.
 */
package com.torronix.ratpack.appmeta;

import com.torronix.inject.ApplicationModule;
import com.torronix.ratpack.appmeta.mode.ApplicationModeModule;
import com.torronix.ratpack.appmeta.version.VersionModule;

public final class AppMetaModule extends ApplicationModule {

    @Override
    protected void configure() {
        install(new ApplicationModeModule());
        install(new VersionModule());
    }

}
