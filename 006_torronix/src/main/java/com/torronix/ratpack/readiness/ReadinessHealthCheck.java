/*
 * Exposes one health check whose result follows the readiness service. With the feature disabled,
 * it always yields a healthy result marked disabled. Otherwise each run reads the service's
 * current flag and, when it is not ready, reports unhealthy with the service's latest details.
 */
package com.torronix.ratpack.readiness;

import com.google.common.collect.ImmutableList;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.torronix.ratpack.health.HealthCheckProvider;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

import ratpack.exec.Promise;
import ratpack.health.HealthCheck;
import ratpack.health.HealthCheck.Result;
import ratpack.registry.Registry;

@Singleton
final class ReadinessHealthCheck implements HealthCheckProvider {

    /**
     * A shared, already-completed promise that is returned for every disabled check.
     */
    private static final Promise<Result> healthyPromise = Promise.value(Result.healthy("disabled"));
    private static final Result healthyResult = Result.healthy("All Gradle Enterprise components are running");
    private static final String downMessage = "One or more Gradle Enterprise components are currently down: %s";

    private final EnterpriseReadinessFeature feature;
    private final ReadinessService service;

    @Inject
    private ReadinessHealthCheck(EnterpriseReadinessFeature feature, ReadinessService service) {
        this.feature = feature;
        this.service = service;
    }

    @Override
    public Collection<HealthCheck> healthChecks() {
        // The feature is read once, when the checks are built; checkComponents is wired in only
        // when the feature is enabled, because the service throws while it is disabled.
        return ImmutableList.of(HealthCheck.of("GradleEnterpriseReady",
            feature.isEnabled()
                ? this::checkComponents
                : ReadinessHealthCheck::disabledResult));

    }

    private static Promise<Result> disabledResult(Registry registry) {
        return healthyPromise;
    }

    private Promise<Result> checkComponents(Registry registry) {
        return Promise.sync(() -> {
            if (service.isReady()) {
                return healthyResult;
            } else {
                // The trimmed details fill the %s in downMessage; StringUtils.trim turns null into
                // null rather than throwing.
                String details = StringUtils.trim(service.getDetails());
                return Result.unhealthy(downMessage, details);
            }
        });
    }
}
