/*
 * Wraps content that can write itself into a Rocker output. The private constructor limits
 * subclasses to this class's own anonymous ones. EMPTY writes nothing, and fromString encodes text
 * as UTF-8 and hands it to fromBytes, whose render writes those bytes. Every render returns an
 * empty string.
 */
package com.torronix.ratpack.template;

import com.fizzed.rocker.RockerOutput;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Context-free reference to some other content.
 */
public abstract class RockerContent {
    public static final RockerContent EMPTY = new RockerContent() {
        @Override
        public String render(RockerOutput<?> output) {
            return "";
        }
    };

    public static RockerContent fromString(String string) {
        return fromBytes(string.getBytes(StandardCharsets.UTF_8));
    }

    public static RockerContent fromBytes(byte[] bytes) {
        return new RockerContent() {
            @Override
            public String render(RockerOutput<?> output) throws IOException {
                output.w(bytes);
                return "";
            }
        };
    }

    private RockerContent() {}

    public abstract String render(RockerOutput<?> output) throws IOException;
}
