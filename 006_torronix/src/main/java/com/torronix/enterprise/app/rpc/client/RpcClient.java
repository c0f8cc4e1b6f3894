package com.torronix.enterprise.app.rpc.client;

import com.torronix.enterprise.app.rpc.RpcDescriptor;
import com.torronix.enterprise.app.rpc.RpcSessionToken;

import java.net.URI;

import ratpack.api.Nullable;
import ratpack.exec.Promise;

/**
 * Sends one RPC to the server at a base address.
 */
public interface RpcClient {

    <REQ, RES> Promise<RES> send(URI baseAddress, RpcDescriptor<REQ, RES> descriptor, REQ request, @Nullable RpcSessionToken sessionToken);

}
