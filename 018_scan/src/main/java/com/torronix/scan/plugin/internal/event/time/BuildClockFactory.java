package com.torronix.scan.plugin.internal.event.time;

import java.util.concurrent.TimeUnit;

import com.torronix.scan.plugin.internal.version.GradleVersion2;
import com.torronix.scan.plugin.internal.version.GradleVersions;
import org.gradle.api.invocation.Gradle;

/**
 * Creates scan clocks for the build jvm.
 *
 */
public final class BuildClockFactory {

    /**
     * Creates an instance based on the Gradle build version.
     *
     * @param gradle the build
     * @param versions the Gradle version of the build
     * @return a clock
     */
    public static Clock create(Gradle gradle, GradleVersion2 versions) {
        // Gradle 4.2 and later supply a build scan clock service; older versions use a locally
        // timed clock.
        if (versions.isAtLeast(GradleVersions.GRADLE_4_2)) {
            return GradleClocks.create(gradle);
        } else {
            return DefaultClocks.create();
        }
    }

    /**
     * Later times add elapsed nanoTime to this start, so wall-clock changes after start do not
     * shift them.
     */
    final long startMillis = System.currentTimeMillis();
    private final long startNanos = System.nanoTime();
    private long lastMillis;

    BuildClockFactory(ClockOrigin clockOrigin) { }

    final long elapsedMillis() {
        // Example: start 1000 ms and 2,500,000 ns elapsed give 1002 ms.
        long offsetNanos = System.nanoTime() - startNanos;
        long offsetMillis = TimeUnit.NANOSECONDS.toMillis(offsetNanos);
        long currentMillis = startMillis + offsetMillis;

        // Clock needs to be monotonic
        lastMillis = Math.max(lastMillis, currentMillis);

        return lastMillis;
    }

}
