/*
 * Binds the server lifecycle service, takes request IDs from the X-Request-Id header, and installs
 * ExecMdc's interceptor and initializer.
 */
package com.torronix.ratpack.mdc;

import com.torronix.inject.ApplicationModule;

import ratpack.handling.RequestId;

public final class MdcModule extends ApplicationModule {
    @Override
    protected void configure() {

        bind(ServerLifecycle.class);

        bind(RequestId.Generator.class).toInstance(RequestId.Generator.header("X-Request-Id"));

        install(ExecMdc.module());
    }

}
