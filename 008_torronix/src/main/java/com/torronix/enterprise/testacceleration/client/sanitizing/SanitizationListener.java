package com.torronix.enterprise.testacceleration.client.sanitizing;

/**
 * Told of each JVM argument left out of what a remote test JVM is started with, and why.
 */
@FunctionalInterface
public interface SanitizationListener {

    void removed(String argument, String reason);

}
