/*
 * Declares RobotsTxt as optional, so the handler's Optional resolves to empty unless another
 * module sets a value, and binds the handler.
 */
package com.torronix.ratpack.robots;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.OptionalBinder;

public final class RobotsTxtModule extends AbstractModule {

    public RobotsTxtModule() {
    }

    @Override
    protected void configure() {
        OptionalBinder
            .newOptionalBinder(binder(), RobotsTxt.class);

        bind(RobotsTxtHandler.class);
    }
}
