package com.torronix.inject;

import com.google.inject.AbstractModule;

/**
 * Base of the application's Guice modules. Modules of the same class are equal, so a module that
 * several others install is configured once.
 */
public abstract class ApplicationModule extends AbstractModule {

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass();
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }
}
