package com.torronix.ratpack.session;

import com.torronix.inject.ApplicationModule;

/**
 * Binds the session store of the given storage type.
 */
public final class SessionStoreModule extends ApplicationModule {

    private final SessionStorageType storageType;

    public SessionStoreModule(SessionStorageType storageType) {
        this.storageType = storageType;
    }

    @Override
    protected void configure() {
        switch (storageType) {
            case MEMORY:
                // Ratpack's session support stores sessions in memory by default.
                install(new SessionSupportModule());
                break;
            default:
                throw new IllegalArgumentException("Unsupported session storage: " + storageType);
        }
    }
}
