package com.torronix.enterprise.testdistribution.jdwp;

import java.util.concurrent.CompletableFuture;

/**
 * A bound JDWP server socket: accept() waits for the debugger's connection and handshake.
 */
@FunctionalInterface
public interface JdwpListener {

    CompletableFuture<JdwpConnection> accept();

}
