/*
 * Applies every BindingsImposition currently in effect to the bindings spec; AppLauncher installs
 * this as the outermost override layer, so imposed bindings replace those from system, app, plugin
 * and configureBindings modules.
 */
package com.torronix.ratpack.bootstrap;

import ratpack.guice.BindingsImposition;
import ratpack.guice.BindingsSpec;
import ratpack.server.ServerConfig;

@SuppressWarnings("SameParameterValue")
final class ImpositionBindingsModule extends BindingsModule {
    ImpositionBindingsModule(ServerConfig serverConfig) {
        super(serverConfig);
    }

    @SuppressWarnings("NullableProblems")
    @Override
    protected void configureBindings(BindingsSpec bindingsSpec) throws Exception {
        for (BindingsImposition imposition : ratpack.impose.Impositions.current().getAll(BindingsImposition.class)) {
            imposition.getBindings().execute(bindingsSpec);
        }
    }

}
