package com.torronix.enterprise.testacceleration.client.customvalues;

/**
 * Adds values to the build scan, e.g. what test distribution met along the way.
 */
@FunctionalInterface
public interface CustomValuesService {

    void addValue(String value);

}
