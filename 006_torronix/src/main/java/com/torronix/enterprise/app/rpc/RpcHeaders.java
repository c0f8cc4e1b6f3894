/*
 * Holds the HTTP header names used on RPC calls, and two content types that mark a Jackson Smile
 * body or a raw-stream body. The content types are kept as netty AsciiString values, and the
 * private constructor prevents instances.
 */
package com.torronix.enterprise.app.rpc;

import io.netty.util.AsciiString;

public final class RpcHeaders {
    public static final String REQUEST_ID_HEADER = "X-Request-Id";
    public static final String BUILD_CACHE_NODE_SESSION_TOKEN_HEADER = "X-Build-Cache-Node-Session-Token";
    public static final String RPC_SESSION_TOKEN_HEADER = "X-Rpc-Session-Token";
    public static final String RPC_METADATA_HEADER = "X-Rpc-Metadata";

    public static final AsciiString JACKSON_SMILE_CONTENT_TYPE = AsciiString.of("application/x-jackson-smile");
    public static final AsciiString RAW_STREAM_CONTENT_TYPE = AsciiString.of("application/x-raw-stream");

    private RpcHeaders() {
    }
}
