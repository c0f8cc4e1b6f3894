/*
 * Lets a subclass describe its bindings through Ratpack's BindingsSpec and turns them into Guice
 * bindings during configure. Each binder action becomes its own module, and the modules are
 * chained into one before being installed.
 */
package com.torronix.ratpack.bootstrap;

import com.google.inject.AbstractModule;
import com.google.inject.Binder;
import com.google.inject.Module;
import com.google.inject.util.Modules;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ratpack.func.Action;
import ratpack.guice.BindingsSpec;
import ratpack.guice.internal.DefaultBindingsSpec;
import ratpack.server.ServerConfig;
import ratpack.util.Exceptions;

abstract class BindingsModule extends AbstractModule {

    protected final ServerConfig serverConfig;

    BindingsModule(ServerConfig serverConfig) {
        this.serverConfig = serverConfig;
    }

    protected abstract void configureBindings(BindingsSpec bindings) throws Exception;

    @Override
    protected final void configure() {
        try {
            List<Module> modules = new ArrayList<>();
            // The overridden binder records each action as a module instead of applying it at
            // once, so the overrides can be composed afterwards.
            configureBindings(new DefaultBindingsSpec(serverConfig, Collections.emptyList(), modules) {
                @Override
                public BindingsSpec binder(Action<? super Binder> action) {
                    // Module.configure cannot throw checked exceptions, so the action's failures
                    // are rethrown unchecked.
                    modules.add(binder -> {
                        try {
                            action.execute(binder);
                        } catch (Exception ex) {
                            throw Exceptions.uncheck(ex);
                        }
                    });
                    return this;
                }
            });

            // With no actions, reduce yields an empty Optional and get would throw.
            if (!modules.isEmpty()) {
                // later bindings override earlier ones
                Module masterModule = modules.stream().reduce((acc, next) -> Modules.override(acc).with(next)).get();
                // For actions A, B and C this installs override(override(A).with(B)).with(C), so a
                // key bound in both B and C takes C's binding.
                install(masterModule);
            }

        } catch (Exception e) {
            throw Exceptions.uncheck(e);
        }
    }

}
