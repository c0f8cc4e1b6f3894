/*
 * Writes feature flags as a single JSON object for a UI, with one field per feature, named by its
 * key. A disabled feature, or any feature that is not configurable, is written as a plain boolean.
 * An enabled ConfigurableFeature is written as a nested object holding "enabled": true plus its
 * config's fields. For example: {"darkMode": false, "limits": {"enabled": true, "max": 5}}.
 */
package com.torronix.ratpack.feature;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializable;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;
import com.torronix.ratpack.health.HealthCheckAlertFeature;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

public final class UiFeatureSerializer implements JsonSerializable {
    private final List<? extends Feature> features;
    /**
     * This is an extra gate applied only to HealthCheckAlertFeature, and it is evaluated each time
     * serialization runs.
     */
    private final BooleanSupplier healthCheckAlertsEnabled;

    public UiFeatureSerializer(
            List<? extends Feature> features,
            BooleanSupplier renderHealthCheckAlerts
    ) {
        this.features = features;
        this.healthCheckAlertsEnabled = renderHealthCheckAlerts;
    }

    @Override
    public void serialize(
            JsonGenerator gen,
            SerializerProvider serializers
    ) throws IOException {
        gen.writeStartObject();
        for (Feature feature : features) {
            gen.writeFieldName(feature.key());

            boolean enabled = isFeatureEnabled(feature);
            // A disabled configurable feature is written as plain false, and its config is never
            // read.
            if (enabled && feature instanceof ConfigurableFeature) {
                gen.writeStartObject();
                gen.writeObjectField("enabled", true);
                Object conf = ((ConfigurableFeature<?>) feature).conf();
                // getFields returns only public fields, including inherited ones. Each field's
                // value is written through the generator's object serialization.
                for (Field field : conf.getClass().getFields()) {
                    try {
                        gen.writeObjectField(field.getName(), field.get(conf));
                    } catch (IllegalAccessException ex) {
                        throw new RuntimeException(ex);
                    }
                }
                gen.writeEndObject();
            } else {
                gen.writeBoolean(enabled);
            }
        }
        gen.writeEndObject();
    }

    private boolean isFeatureEnabled(Feature feature) {
        // The health-check alert feature counts as enabled only when its own flag and the supplied
        // condition are both true.
        if (feature instanceof HealthCheckAlertFeature) {
            return feature.isEnabled() && healthCheckAlertsEnabled.getAsBoolean();
        } else {
            return feature.isEnabled();
        }
    }

    @Override
    public void serializeWithType(
            JsonGenerator gen, SerializerProvider serializers,
            TypeSerializer typeSer
    ) throws IOException {
        // Type information is ignored, so the output is identical to plain serialization.
        serialize(gen, serializers);
    }
}
