package com.torronix.scan.plugin.internal.download;

// LATER import com.torronix.scan.plugin.internal.capture.buildcache.CacheActions;
// LATER import com.torronix.scan.plugin.internal.event.EventWriter;
// LATER import com.torronix.scan.plugin.internal.operations.ListenerRegistry;
// LATER import com.torronix.scan.plugin.internal.version.GradleVersion2;
// LATER import com.torronix.scan.plugin.internal.version.GradleVersions;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

// LATER import org.gradle.api.invocation.Gradle;
import org.gradle.internal.classpath.Instrumented;
import org.gradle.internal.os.OperatingSystem;

/**
 * {@link EnvironmentInfo} contains details of the build environment.
 */
public final class EnvironmentInfo {

    // LATER: attach is the download capture of 018 (download/*, out of the build with its
    // EventWriter and ListenerRegistry; README, Gradle plugin).
    // LATER /**
    // LATER  * Picks one capture mechanism by Gradle version. The external-resource operation types take
    // LATER  * precedence. Versions that only have the build operation service fall back to reflective
    // LATER  * listening. Earlier versions register nothing.
    // LATER  */
    // LATER public static void attach(EventWriter sink, Gradle gradle, GradleVersion2 gradleVersion, ListenerRegistry listenerRegistry, CacheActions cacheActions) {
    // LATER     if (gradleVersion.isAtLeast(GradleVersions.EXTERNAL_RESOURCE_OPERATION_TYPES)) {
    // LATER         DownloadOperationRegistry.register(sink, listenerRegistry);
    // LATER     } else if (gradleVersion.isAtLeast(GradleVersions.BUILD_OPERATION_SERVICE)) {
    // LATER         BuildOperationListenerSetup.register(sink, gradle, cacheActions);
    // LATER     }
    // LATER }

    private final OperatingSystem operatingSystem;
    private final Properties systemProperties;
    private final Map<String, String> environmentVariables;
    private final String hostName;
    private final List<String> ipAddresses;

    private EnvironmentInfo(OperatingSystem operatingSystem,
                            Properties systemProperties,
                            Map<String, String> environmentVariables,
                            String hostName,
                            List<String> ipAddresses) {
        this.operatingSystem = operatingSystem;
        this.systemProperties = systemProperties;
        this.environmentVariables = environmentVariables;
        this.hostName = hostName;
        this.ipAddresses = ipAddresses;
    }

    public final OperatingSystem getOperatingSystem() {
        return operatingSystem;
    }

    public final Properties getSystemProperties() {
        return systemProperties;
    }

    /**
     * Returns the value of the named system property, or null if not found.
     */
    public final String getSystemProperty(String propertyName) {
        return systemProperties.getProperty(propertyName);
    }

    /**
     * Returns the value of the named environment variable, or null if not found.
     */
    private String getEnvironmentVariable(String variableName) {
        return environmentVariables.get(variableName);
    }

    public final String getHostName() {
        return hostName;
    }

    /**
     * Returns the host machine name, or null if not known.
     */
    public final String getMachineName() {
        // On Windows the name comes from COMPUTERNAME, elsewhere from HOSTNAME. Either variable
        // may be unset, which gives null.
        if (operatingSystem.isWindows()) {
            return getEnvironmentVariable("COMPUTERNAME");
        }
        else {
            return getEnvironmentVariable("HOSTNAME");
        }
    }

    public final List<String> getIpAddresses() {
        return ipAddresses;
    }

    /**
     * Takes a snapshot once. The host name is null when the local host cannot be resolved, and the
     * address list is null when interfaces cannot be enumerated.
     */
    public static EnvironmentInfo create() {
        OperatingSystem operatingSystem = OperatingSystem.current();
        Properties systemProperties = Instrumented.systemProperties("com.torronix.scan.plugin.internal.a.j.a");
        Map<String, String> environmentVariables = System.getenv();
        InetAddress localHostAddress = getLocalHostAddress();
        List<InetAddress> allAddresses = listNetworkInterfaceAddresses();
        return new EnvironmentInfo(operatingSystem,
                                   systemProperties,
                                   environmentVariables,
                                   localHostAddress == null ? null : localHostAddress.getHostName(),
                                   selectHostAddresses(allAddresses));
    }

    /**
     * Returns null instead of throwing, so an unresolvable local host never stops the snapshot
     * from being created.
     */
    private static InetAddress getLocalHostAddress() {
        try {
            return InetAddress.getLocalHost();
        }
        catch (UnknownHostException e) {
            return null;
        }
    }

    /**
     * Returns null rather than an empty list when enumeration fails. Callers can then tell a
     * failure apart from a host with no addresses.
     */
    private static List<InetAddress> listNetworkInterfaceAddresses() {
        try {
            List<InetAddress> allHostAddresses = new ArrayList<InetAddress>();
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                allHostAddresses.addAll(Collections.list(networkInterface.getInetAddresses()));
            }
            return allHostAddresses;
        }
        catch (SocketException e) {
            return null;
        }
    }

    /**
     * Returns the site-local addresses if possible, all non-loopback addresses if not.
     */
    private static List<String> selectHostAddresses(List<InetAddress> allAddresses) {
        // A failed enumeration stays null here instead of becoming an empty list.
        if (allAddresses == null) {
            return null;
        }

        List<String> nonLoopbackAddresses = new ArrayList<String>();
        List<String> siteLocalAddresses = new ArrayList<String>();
        for (InetAddress inetAddress : allAddresses) {
            // Loopback addresses are always dropped, so a host that has only loopback addresses
            // yields an empty list.
            if (inetAddress.isLoopbackAddress()) {
                continue;
            }

            if (inetAddress.isSiteLocalAddress()) {
                siteLocalAddresses.add(inetAddress.getHostAddress());
            }
            else {
                nonLoopbackAddresses.add(inetAddress.getHostAddress());
            }
        }

        // Site-local addresses win when any exist. For example, one site-local and two public
        // addresses give just the site-local one. With no site-local address, every non-loopback
        // address is returned.
        return !siteLocalAddresses.isEmpty() ? siteLocalAddresses : nonLoopbackAddresses;
    }
}
