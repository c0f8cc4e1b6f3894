package com.torronix.enterprise.testdistribution.jdwp;

import com.torronix.enterprise.testdistribution.jvmargs.JdwpPacket;

/**
 * What the JDWP proxy reports: a packet from the debugger, the connection closed, a failure.
 */
public interface JdwpProxyCallbacks {

    void onPacket(JdwpPacket message);

    void onClose();

    void onFailure(Throwable cause);

}
