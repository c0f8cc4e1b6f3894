/*
 * Startup and shutdown hook that regenerates the CSRF token; each call needs a current execution
 * with a CsrfSession registered.
 */
package com.torronix.ratpack.csrf;

import com.torronix.enterprise.hooks.ShutdownHook;
import com.torronix.enterprise.hooks.StartupHook;

import javax.inject.Singleton;

@Singleton
final class CsrfRegenerator implements StartupHook, ShutdownHook {

    @Override
    public void start() {
        CsrfSession.current().regenerate();
    }

    @Override
    public void stop() {
        CsrfSession.current().regenerate();
    }

}
