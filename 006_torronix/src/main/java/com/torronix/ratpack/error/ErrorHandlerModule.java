/*
 * Binds ErrorHandler as an optional Guice binding whose default is LoggingErrorHandler, so another
 * module can replace it through the same optional binder.
 */
package com.torronix.ratpack.error;

import com.google.inject.multibindings.OptionalBinder;
import com.torronix.inject.ApplicationModule;

public final class ErrorHandlerModule extends ApplicationModule {

    @Override
    protected void configure() {
        OptionalBinder.newOptionalBinder(binder(), ErrorHandler.class)
                .setDefault().to(LoggingErrorHandler.class);
    }
}
