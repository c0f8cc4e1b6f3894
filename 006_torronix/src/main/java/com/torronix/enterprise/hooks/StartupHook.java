/*
 * Contract for work to run at startup. bind adds an implementation class to the Guice set binding
 * of StartupHook.
 */
package com.torronix.enterprise.hooks;

import com.google.inject.Binder;
import com.google.inject.multibindings.Multibinder;

public interface StartupHook {
    static void bind(Binder binder, Class<? extends StartupHook> type) {
        Multibinder.newSetBinder(binder, StartupHook.class).addBinding().to(type);
    }

    void start();
}
