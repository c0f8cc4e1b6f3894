package com.torronix.scan.plugin.internal.common;

/**
 * A value that writes its own parts into a {@link HashSpec}.
 */
public interface Hashable {

    void writeTo(HashSpec spec);

}
