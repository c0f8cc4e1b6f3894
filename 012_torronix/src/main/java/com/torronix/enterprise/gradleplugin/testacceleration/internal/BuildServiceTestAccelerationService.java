package com.torronix.enterprise.gradleplugin.testacceleration.internal;

import com.torronix.enterprise.testacceleration.client.connector.ClientInfo;

import org.gradle.api.provider.Property;
import org.gradle.api.services.BuildService;
import org.gradle.api.services.BuildServiceParameters;

/**
 * The test acceleration service shared by the build's Test tasks as a Gradle build service, which
 * Gradle closes at the end of the build.
 */
public abstract class BuildServiceTestAccelerationService extends TestAccelerationService implements BuildService<BuildServiceTestAccelerationService.Params> {

    public interface Params extends BuildServiceParameters {
        Property<ClientInfo> getClientInfo();
    }

    @Override
    protected ClientInfo doGetClientInfo() {
        return getParameters().getClientInfo().get();
    }
}
