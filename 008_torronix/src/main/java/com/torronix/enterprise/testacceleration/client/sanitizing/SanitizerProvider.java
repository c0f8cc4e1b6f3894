package com.torronix.enterprise.testacceleration.client.sanitizing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Makes a test task's JVM arguments fit for a test JVM on another machine: an agent loaded from a
 * file of this machine ({@code -javaagent:}, {@code -agentpath:}) is not there, so its argument is
 * left out and the listener told.
 */
public final class SanitizerProvider {

    private static final SanitizerProvider INSTANCE = new SanitizerProvider();

    private SanitizerProvider() {
    }

    public static SanitizerProvider getInstance() {
        return INSTANCE;
    }

    public Sanitized sanitize(List<String> jvmArgs, SanitizationListener listener) {
        List<String> kept = new ArrayList<>(jvmArgs.size());
        for (String jvmArg : jvmArgs) {
            if (jvmArg.startsWith("-javaagent:") || jvmArg.startsWith("-agentpath:")) {
                listener.removed(jvmArg, "it loads an agent from a file of this machine");
            } else {
                kept.add(jvmArg);
            }
        }
        return new Sanitized(Collections.unmodifiableList(kept));
    }

    /**
     * The arguments that remain, in their order.
     */
    public static final class Sanitized {

        private final List<String> text;

        private Sanitized(List<String> text) {
            this.text = text;
        }

        public List<String> getText() {
            return text;
        }
    }

}
