/*
 * Wraps an RPC session token string as a value type. Instances are equal and hash alike when their
 * token strings match, and toString never shows the string.
 */
package com.torronix.enterprise.app.rpc;

public final class RpcSessionToken {
    public final String token;

    public RpcSessionToken(String token) {
        this.token = token;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RpcSessionToken that = (RpcSessionToken) o;
        return token.equals(that.token);
    }

    @Override
    public int hashCode() {
        return token.hashCode();
    }

    @Override
    public String toString() {
        return "RpcSessionToken{****}"; // don't include the token
    }
}
