package com.torronix.enterprise.gradleplugin.testacceleration.internal;

import com.torronix.enterprise.testacceleration.client.connector.ClientInfo;

import org.gradle.api.provider.Property;

/**
 * The test acceleration service of a build on a Gradle without build services: one instance,
 * closed when the build finishes.
 */
public abstract class LegacyTestAccelerationService extends TestAccelerationService {

    public abstract Property<ClientInfo> getClientInfo();

    @Override
    protected ClientInfo doGetClientInfo() {
        return getClientInfo().get();
    }
}
