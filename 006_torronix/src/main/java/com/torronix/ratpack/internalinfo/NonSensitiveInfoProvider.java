package com.torronix.ratpack.internalinfo;

import com.google.inject.Binder;
import com.google.inject.multibindings.Multibinder;

import ratpack.func.Action;

/**
 * Routes mounted under the info prefix, open to every caller.
 */
public interface NonSensitiveInfoProvider extends Action<Object> {

    static void register(Binder binder, Class<? extends NonSensitiveInfoProvider> type) {
        Multibinder.newSetBinder(binder, NonSensitiveInfoProvider.class).addBinding().to(type);
    }
}
