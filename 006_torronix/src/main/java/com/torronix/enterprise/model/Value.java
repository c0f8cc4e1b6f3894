package com.torronix.enterprise.model;

/**
 * A value of the model, as its builders hand it out.
 */
public interface Value {
}
