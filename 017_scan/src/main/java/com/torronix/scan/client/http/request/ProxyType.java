package com.torronix.scan.client.http.request;

/**
 * How a proxy is spoken to.
 */
public enum ProxyType {
    HTTP("http"),
    SOCKS("socks");

    private final String value;

    ProxyType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
