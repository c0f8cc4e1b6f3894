package com.torronix.enterprise.testdistribution.jdwp;

import com.torronix.enterprise.testdistribution.jvmargs.JdwpPacket;

/**
 * A debugger connection past its handshake.
 */
@FunctionalInterface
public interface JdwpConnection {

    void sendJdwpPacket(JdwpPacket packet);

}
