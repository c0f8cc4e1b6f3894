/*
 * Stores the plugin's client info in the parameters of the shared test acceleration build service
 * when Gradle runs this action on the service's registration spec, so the service reads it from
 * its parameters.
 */
package com.torronix.enterprise.gradleplugin.testacceleration.internal.task;

import com.torronix.enterprise.gradleplugin.testacceleration.internal.BuildServiceTestAccelerationService;
import com.torronix.enterprise.testacceleration.client.connector.ClientInfo;

import org.gradle.api.Action;
import org.gradle.api.services.BuildServiceSpec;

/**
 * Gives the shared test acceleration service the client info of the plugin when it is registered.
 */
final class SetClientInfoForTestAccelerationService implements Action<BuildServiceSpec<BuildServiceTestAccelerationService.Params>> {

    private final ClientInfo clientInfo;

    SetClientInfoForTestAccelerationService(ClientInfo clientInfo) {
        this.clientInfo = clientInfo;
    }

    @Override
    public void execute(BuildServiceSpec<BuildServiceTestAccelerationService.Params> spec) {
        // Replaces any client info set on this spec before.
        spec.getParameters().getClientInfo().set(clientInfo);
    }
}
