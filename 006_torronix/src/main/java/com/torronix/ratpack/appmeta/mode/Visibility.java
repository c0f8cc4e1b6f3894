package com.torronix.ratpack.appmeta.mode;

/**
 * The audience an app serves, read from config "/mode/audience".
 */
public enum Visibility {
    PUBLIC,
    PRIVATE
}
