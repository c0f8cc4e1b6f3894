/*
 * Forwards each withConfigurationInputTrackingDisabled call to the wrapped tracker, so it can
 * stand where a Serializable tracker is needed. The delegate is transient, so Java serialization
 * writes the adapter without it.
 */
package com.torronix.scan.plugin.internal.service.tracking;

import com.torronix.scan.plugin.internal.service.ConfigurationInputTracker;

import java.io.Serializable;
import java.util.function.Supplier;

public final class ConfigurationInputTrackerAdapter implements ConfigurationInputTracker, Serializable {

    private final transient ConfigurationInputTracker delegate;

    public ConfigurationInputTrackerAdapter(ConfigurationInputTracker delegate) {
        this.delegate = delegate;
    }

    @Override
    public <T> T withConfigurationInputTrackingDisabled(Supplier<T> action) {
        return delegate.withConfigurationInputTrackingDisabled(action);
    }
}
