/*
 * Builds the application's Guice wiring by binding the URI validation handler and installing each
 * feature module, from shutdown and config through security, sessions, monitoring and metrics to
 * events. The session storage type passed to the constructor is its only state, and it reaches
 * only the session store module.
 */
package com.torronix.ratpack.bootstrap;

import com.google.inject.AbstractModule;
import com.torronix.ratpack.apppath.AppPathModule;
import com.torronix.ratpack.asset.AssetsModule;
import com.torronix.ratpack.binding.BindingModule;
import com.torronix.ratpack.config.ConfigModule;
import com.torronix.ratpack.csp.ContentSecurityPolicyModule;
import com.torronix.ratpack.csrf.CsrfModule;
import com.torronix.ratpack.event.EventModule;
import com.torronix.ratpack.feature.FeatureModule;
import com.torronix.ratpack.health.HealthCheckModule;
import com.torronix.ratpack.http.SecureCookieModule;
import com.torronix.ratpack.http.SecurityHeadersModule;
import com.torronix.ratpack.http.UriValidationHandler;
import com.torronix.ratpack.http.client.HttpClientModule;
import com.torronix.ratpack.http.localhost.LocalHostModule;
import com.torronix.ratpack.internalinfo.InternalInfoModule;
import com.torronix.ratpack.shutdown.ShutdownModule;
import com.torronix.ratpack.memmon.JvmMemoryMonitoringModule;
import com.torronix.ratpack.metrics.MetricsModule;
import com.torronix.ratpack.notfound.NotFoundModule;
import com.torronix.ratpack.session.SessionStorageType;
import com.torronix.ratpack.session.SessionStoreModule;
import com.torronix.ratpack.syntherror.SyntheticErrorModule;

public final class AppModule extends AbstractModule {

    /**
     * Chosen by the caller at construction and read only when the session store module is
     * installed.
     */
    private final SessionStorageType sessionStorage;

    public AppModule(SessionStorageType sessionStorageType) {
        this.sessionStorage = sessionStorageType;
    }

    @Override
    protected void configure() {
        // Bound explicitly so the handler chain can resolve it by class, as DefaultHandlers does
        // with chain.all(UriValidationHandler.class).
        bind(UriValidationHandler.class);

        install(new ShutdownModule());

        install(new AppPathModule());

        install(new ConfigModule());

        install(new AssetsModule());

        install(new SecurityHeadersModule());

        install(new ContentSecurityPolicyModule());

        install(new SyntheticErrorModule());

        install(new SecureCookieModule());

        // The only installed module that takes an argument; it decides how sessions are stored.
        install(new SessionStoreModule(sessionStorage));

        install(new FeatureModule());

        install(new HealthCheckModule());

        install(new JvmMemoryMonitoringModule());

        install(new LocalHostModule());

        install(new InternalInfoModule());

        install(new NotFoundModule());

        install(new MetricsModule());

        install(new CsrfModule());

        install(new HttpClientModule());

        install(new BindingModule());
        install(new EventModule());
    }

}
