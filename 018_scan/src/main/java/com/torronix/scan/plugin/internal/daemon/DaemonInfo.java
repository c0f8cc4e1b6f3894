/*
 * Wraps Gradle's daemon scan-info service, which is reached only through reflection, and reads
 * daemon state from it. create finds the service class on the Gradle API class loader and looks
 * the service up. Each later read or registration calls the wrapped object by method name. Most
 * read failures are logged at debug level and answered with null rather than thrown.
 */
package com.torronix.scan.plugin.internal.daemon;

import com.torronix.scan.eventmodel.DaemonState_1_1;
import com.torronix.scan.eventmodel.Nullable;
import com.torronix.scan.plugin.internal.reflect.Reflect;
import com.torronix.scan.plugin.internal.version.GradleVersion2;
import com.torronix.scan.plugin.internal.version.GradleVersions;
import com.torronix.scan.transport.serial.TypeFieldSpec;

import org.gradle.api.Action;
import org.gradle.api.invocation.Gradle;
import org.gradle.api.logging.Logger;
import org.gradle.api.logging.Logging;

public class DaemonInfo {

    private static final Logger log = Logging.getLogger(DaemonInfo.class);

    /**
     * The service instance, typed as Object because its class is known only at runtime.
     */
    private final Object daemonScanInfo;
    /**
     * Gradle version, used to decide which reflective methods exist.
     */
    private final GradleVersion2 config;

    private DaemonInfo(Object daemonScanInfo, GradleVersion2 config) {
        this.daemonScanInfo = daemonScanInfo;
        this.config = config;
    }

    @Nullable
    public static DaemonInfo create(GradleVersion2 gradleVersion2, Gradle gradle, ClassLoader gradleApiClassLoader) {
        if (gradleVersion2.isAtLeast(GradleVersions.GRADLE_3_0)) {
            String className = "org.gradle.launcher.daemon.server.scaninfo.DaemonScanInfo";
            Class<?> daemonServiceClass = Reflect.findClass(className, gradleApiClassLoader);
            if (daemonServiceClass == null) {
                log.debug("Will not capture daemon information due to class {} not being available", className);
            } else {
                Object daemonScanInfo = TypeFieldSpec.lookupService(gradle, daemonServiceClass);
                if (daemonScanInfo != null) {
                    return new DaemonInfo(daemonScanInfo, gradleVersion2);
                } else {
                    log.debug("Will not capture daemon information due to service {} not being available", className);
                }
            }
        }

        return null;
    }

    @Nullable
    final DaemonState_1_1 readState() {
        try {
            long idleTimeout;
            int buildCount;
            int numberOfRunningDaemons;
            long startedAt = Reflect.callMethod(daemonScanInfo, "getStartedAt", long.class);
            buildCount = Reflect.callMethod(daemonScanInfo, "getNumberOfBuilds", int.class);
            numberOfRunningDaemons = Reflect.callMethod(daemonScanInfo, "getNumberOfRunningDaemons", int.class);

            idleTimeout = Reflect.callMethod(daemonScanInfo, "getIdleTimeout", long.class);

            // May be null on Gradle before 4.3, in which case the state carries a null single-use
            // value.
            Boolean singleUse = isSingleUse();

            return new DaemonState_1_1(startedAt, buildCount, numberOfRunningDaemons, idleTimeout, singleUse);
        } catch (Exception e) {
            log.debug("Failed to extract daemon state (will silently ignore)", e);
            return null;
        }
    }

    /**
     * Hands the listener to the daemon's notifyOnUnhealthy method; if that method is missing or
     * throws, the listener is simply not registered.
     */
    final void addUnhealthyListener(Action<String> unhealthyListener) {
        try {
            Reflect.methodInvoker(daemonScanInfo.getClass(), "notifyOnUnhealthy", void.class, Action.class).invoke(daemonScanInfo, unhealthyListener);
        } catch (Exception e) {
            log.debug("Failed to register daemon unhealthy listener (will silently ignore)", e);
        }
    }

    @Nullable
    public final Boolean isSingleUse() {
        // isSingleUse is called only on Gradle 4.3 and later; older versions answer null, meaning
        // unknown rather than false.
        if (config.isAtLeast(GradleVersions.GRADLE_4_3)) {
            return Reflect.callMethod(daemonScanInfo, "isSingleUse", boolean.class);
        } else {
            return null;
        }
    }

}
