package com.torronix.enterprise.testdistribution.launcher;

import com.torronix.enterprise.testdistribution.launcher.protocol.message.JvmOutputMessage;

/**
 * Told what the test JVM of a session prints outside any test.
 */
@FunctionalInterface
public interface SessionListener {

    void onJvmOutput(JvmOutputMessage output);

}
