package com.torronix.scan.plugin.internal.request;

import com.torronix.scan.plugin.internal.e_2;

import org.gradle.api.invocation.Gradle;

public enum InvocationScanRequest {

    /**
     * NONE means no request was expressed, and callers fall back to the legacy result.
     */
    NONE, ENABLED, DISABLED;

    /**
     * Flag k is checked before flag i, so with both set only the k path runs.
     */
    public static InvocationScanRequest get(Gradle gradle, com.torronix.scan.plugin.internal.f.a flags, e_2 configuration) {
        if (flags.a(com.torronix.scan.plugin.internal.f.b.k)) {
            // the invocation's request wins; the legacy result is used only when it has none
            InvocationScanRequest legacy = legacy(gradle, flags, configuration);
            InvocationScanRequest invocationScanRequest = d.a(gradle);
            return invocationScanRequest == NONE ? legacy : invocationScanRequest;
        } else {
            if (flags.a(com.torronix.scan.plugin.internal.f.b.i)) {
                // new logic that only kicks in if invocation has something to say about the scan
                InvocationScanRequest invocationScanRequest = c.a(gradle);
                return invocationScanRequest == NONE ? legacy(gradle, flags, configuration) : invocationScanRequest;
            } else {
                // legacy logic
                return legacy(gradle, flags, configuration);
            }
        }
    }

    private static InvocationScanRequest legacy(Gradle gradle, com.torronix.scan.plugin.internal.f.a flags, e_2 configuration) {
        return a.a(gradle, flags, configuration);
    }

}
