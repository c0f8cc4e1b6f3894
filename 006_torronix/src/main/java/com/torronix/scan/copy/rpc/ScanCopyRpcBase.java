/*
 * Pins the RPC descriptor's first argument to "scan-copy"; subclasses supply only the path.
 */
package com.torronix.scan.copy.rpc;

import com.torronix.enterprise.app.rpc.RpcDescriptor;

abstract class ScanCopyRpcBase<REQ, RES> extends RpcDescriptor<REQ, RES> {

    ScanCopyRpcBase(String path) {
        super("scan-copy", path);
    }

}
