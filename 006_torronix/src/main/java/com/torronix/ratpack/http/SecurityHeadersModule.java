/*
 * Wires the security-headers feature. It installs the Content-Security-Policy and configuration
 * modules, binds the configuration under "/securityHeaders" to SecurityHeadersConfig, and
 * registers SecurityHeadersHandler, which depends on both.
 */
package com.torronix.ratpack.http;

import com.torronix.inject.ApplicationModule;
import com.torronix.ratpack.csp.ContentSecurityPolicyModule;
import com.torronix.ratpack.config.ConfigBinder;
import com.torronix.ratpack.config.ConfigModule;

public class SecurityHeadersModule extends ApplicationModule {
    @Override
    protected void configure() {
        install(new ContentSecurityPolicyModule());
        install(new ConfigModule());
        ConfigBinder.bindConfigPath(binder(), "/securityHeaders", SecurityHeadersConfig.class);
        bind(SecurityHeadersHandler.class);
    }
}
