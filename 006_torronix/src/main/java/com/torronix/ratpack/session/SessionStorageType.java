package com.torronix.ratpack.session;

/**
 * Where sessions are stored.
 */
public enum SessionStorageType {
    /**
     * In the server's memory; sessions are lost when it stops.
     */
    MEMORY
}
