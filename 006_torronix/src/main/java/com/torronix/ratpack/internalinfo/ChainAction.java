package com.torronix.ratpack.internalinfo;

import com.google.inject.Binder;
import com.google.inject.multibindings.Multibinder;

import ratpack.func.Action;

/**
 * Routes that a module adds to the application's chain; DefaultHandlers mounts them all.
 */
public interface ChainAction extends Action<Object> {

    static void addAction(Binder binder, Class<? extends ChainAction> type) {
        Multibinder.newSetBinder(binder, ChainAction.class).addBinding().to(type);
    }
}
