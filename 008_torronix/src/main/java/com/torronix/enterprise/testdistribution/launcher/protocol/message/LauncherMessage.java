package com.torronix.enterprise.testdistribution.launcher.protocol.message;

/**
 * A message between the client and the test launcher of an agent's session, carried in a broker
 * envelope.
 */
public interface LauncherMessage {
}
