/*
 * Resolves an RPC session token to a session value, empty when unknown.
 */
package com.torronix.enterprise.app.rpc.server;

import java.util.Optional;

import ratpack.exec.Promise;

public interface SessionValidator<T> {

    Promise<Optional<T>> find(com.torronix.enterprise.app.rpc.RpcSessionToken token);

}
