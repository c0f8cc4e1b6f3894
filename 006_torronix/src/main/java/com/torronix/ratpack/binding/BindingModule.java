/*
 * Guice module that installs DependencyModule and then binds RequestBinder so handlers can have it
 * injected.
 */
package com.torronix.ratpack.binding;

import com.torronix.inject.ApplicationModule;
import com.torronix.ratpack.json.DependencyModule;

public final class BindingModule extends ApplicationModule {
    @Override
    protected void configure() {
        install(new DependencyModule());

        bind(RequestBinder.class);
    }
}
