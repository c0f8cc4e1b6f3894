package com.torronix.enterprise.testacceleration.client.execution;

/**
 * Where the tests of a test task may run. Only the restriction is here: it is what test
 * acceleration's listener and the scan's test reporting name of the step (009's copy of the step,
 * which also places the tests, needs the execution core that is in no part and stays out).
 */
public final class LocationAwareExecutionStep {

    private LocationAwareExecutionStep() {
    }

    public enum Restriction {
        NONE, LOCAL_ONLY, REMOTE_ONLY;

        /**
         * The restriction of the given name, as the listener passes it.
         */
        public static Restriction of(String name) {
            return valueOf(name);
        }
    }
}
