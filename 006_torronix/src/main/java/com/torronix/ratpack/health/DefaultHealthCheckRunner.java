/*
 * Runs all health checks periodically and keeps the last results as a timestamped snapshot that
 * the handlers read. On start it collects HealthCheck instances bound in Guice plus those supplied
 * by each HealthCheckProvider, then hands over to PeriodicTask. Each refresh runs the whole list
 * and swaps in a new snapshot.
 */
package com.torronix.ratpack.health;

import com.google.common.reflect.TypeToken;
import com.google.inject.Injector;
import com.torronix.ratpack.support2.collect.CollectionUtils;
import com.torronix.ratpack.scheduling.periodic.PeriodicTask;

import java.time.Clock;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import ratpack.exec.ExecController;
import ratpack.exec.Operation;
import ratpack.guice.internal.GuiceUtil;
import ratpack.health.HealthCheck;
import ratpack.health.HealthCheckResults;
import ratpack.registry.Registry;
import ratpack.service.DependsOn;
import ratpack.service.StartEvent;

/**
 * DependsOn makes Ratpack start any HealthCheckProvider services before this runner, so they are
 * started when onStart asks them for checks.
 */
@Singleton
@DependsOn(HealthCheckProvider.class)
final class DefaultHealthCheckRunner extends PeriodicTask implements HealthCheckRunner {

    private final Set<HealthCheckProvider> healthCheckProviders;
    private final Injector injector;
    private final Clock clock;

    /**
     * Set once in onStart and read by later runs; checkAll before onStart would pass nulls to
     * HealthCheck.checkAll.
     */
    private List<HealthCheck> healthChecks;
    private Registry registry;
    /**
     * Volatile because check runs replace it while request handlers read it on other threads; it
     * is never null.
     */
    private volatile HealthCheckSnapshot latestResults;

    @Inject
    DefaultHealthCheckRunner(ExecController execController, HealthCheckConfig config, Set<HealthCheckProvider> healthCheckProviders, Injector injector, Clock clock) {
        super("health-check-executer", execController, config.getPollingInterval());
        this.healthCheckProviders = healthCheckProviders;
        this.injector = injector;
        this.clock = clock;
        // Handlers see empty results stamped with construction time until the first run finishes.
        this.latestResults = new HealthCheckSnapshot(HealthCheckResults.empty(), clock.instant());
    }

    @Override
    public void onStart(StartEvent event) {
        this.registry = event.getRegistry();
        // Built before super.onStart so the check list and registry are in place before the
        // inherited start logic runs.
        this.healthChecks = CollectionUtils.buildList(l -> {
            GuiceUtil.eachOfType(injector, TypeToken.of(HealthCheck.class), l::add);
            healthCheckProviders.forEach(provider -> l.addAll(provider.healthChecks()));
        });
        super.onStart(event);
    }

    @Override
    protected void refresh() {
        // Ratpack operations are lazy; then() subscribes so the checks actually run, and the
        // result is not awaited.
        checkAll().then();
    }

    @Override
    public Operation checkAll() {
        // The snapshot is replaced only when all checks complete, stamped with the clock at
        // completion time.
        return HealthCheck.checkAll(this.registry, this.healthChecks).operation(r -> latestResults = new HealthCheckSnapshot(r, clock.instant()));
    }

    @Override
    public HealthCheckSnapshot latestResults() {
        return latestResults;
    }
}
