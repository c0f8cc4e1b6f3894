/*
 * Contract for work to run at shutdown. bind adds an implementation class to the Guice set binding
 * of ShutdownHook.
 */
package com.torronix.enterprise.hooks;

import com.google.inject.Binder;
import com.google.inject.multibindings.Multibinder;

public interface ShutdownHook {
    static void bind(Binder binder, Class<? extends ShutdownHook> type) {
        Multibinder.newSetBinder(binder, ShutdownHook.class).addBinding().to(type);
    }

    void stop();
}
