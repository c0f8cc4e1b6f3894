package com.torronix.enterprise.testacceleration.client.customvalues;

import java.util.function.Supplier;

/**
 * Adds values and tags to the build scan, e.g. what test distribution met along the way.
 */
public interface CustomValuesService {

    /**
     * Drops every value and tag.
     */
    CustomValuesService NOOP = new CustomValuesService() {
        @Override
        public void addValue(String key, String value) {
        }

        @Override
        public void addTag(String value) {
        }
    };

    void addValue(String key, String value);

    void addTag(String value);

    /**
     * A value without a name goes to the scan as a tag.
     */
    default void addValue(String value) {
        addTag(value);
    }

    /**
     * The supplier's service, asked for on the first value or tag and kept from then on.
     */
    static CustomValuesService from(Supplier<CustomValuesService> supplier) {
        return new CustomValuesService() {
            private CustomValuesService delegate;

            private synchronized CustomValuesService delegate() {
                if (delegate == null) {
                    delegate = supplier.get();
                }
                return delegate;
            }

            @Override
            public void addValue(String key, String value) {
                delegate().addValue(key, value);
            }

            @Override
            public void addTag(String value) {
                delegate().addTag(value);
            }
        };
    }

}
