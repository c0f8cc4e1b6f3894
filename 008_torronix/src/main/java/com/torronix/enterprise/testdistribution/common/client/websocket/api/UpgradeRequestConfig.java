package com.torronix.enterprise.testdistribution.common.client.websocket.api;

import java.time.Duration;

/**
 * Settings of the HTTP request that opens a web socket.
 */
public interface UpgradeRequestConfig {

    UpgradeRequestConfig timeout(Duration duration);

    UpgradeRequestConfig header(String name, String value);
}
