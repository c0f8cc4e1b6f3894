package com.torronix.ratpack.internalinfo;

import com.google.inject.Binder;
import com.google.inject.multibindings.Multibinder;

import ratpack.func.Action;

/**
 * Routes mounted under the info prefix's "secure" path, behind InfoAuthHandler.
 */
public interface SensitiveInfoProvider extends Action<Object> {

    static void register(Binder binder, Class<? extends SensitiveInfoProvider> type) {
        Multibinder.newSetBinder(binder, SensitiveInfoProvider.class).addBinding().to(type);
    }
}
