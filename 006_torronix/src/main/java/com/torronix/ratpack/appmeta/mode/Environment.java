package com.torronix.ratpack.appmeta.mode;

/**
 * The environment an app runs in, read from config "/mode/env".
 */
public enum Environment {
    DEV,
    PROD
}
