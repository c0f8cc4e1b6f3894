/*
 * Captures the current JVM's operating system, system properties, environment variables and
 * network addresses into one immutable-reference snapshot. Both capture and create pass addresses
 * through filterAddresses, so the stored list drops loopback addresses and keeps site-local ones
 * when any exist. Accessors read only from the snapshot; the hostname comes from an environment
 * variable chosen by operating system.
 */
package com.torronix.scan.plugin.internal.environment;

import com.torronix.scan.plugin.internal.os.OperatingSystem2;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.gradle.internal.classpath.Instrumented;

/**
 * Snapshot of the System/OS environment
 *
 * Includes construction helpers
 */
public final class SystemEnvironment {

    /**
     * Captures the environment of the current JVM process
     */
    public static SystemEnvironment capture() {
        // The raw address list goes through create so captured and supplied lists are filtered the
        // same way.
        return create(
                OperatingSystem2.current(),
                Instrumented.systemProperties("com.torronix.scan.plugin.internal.c.q.c"),
                Instrumented.getenv("com.torronix.scan.plugin.internal.c.q.c"),
                collectLocalAddresses()
        );
    }

    /**
     * Gathers every address of every interface; a SocketException yields null, which filtering
     * keeps as null to mean unknown rather than none.
     */
    private static List<InetAddress> collectLocalAddresses() {
        try {
            List<InetAddress> localAddresses = new ArrayList<InetAddress>();
            for (NetworkInterface iface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                localAddresses.addAll(Collections.list(iface.getInetAddresses()));
            }
            return localAddresses;
        } catch (SocketException e) {
            return null;
        }
    }

    private final OperatingSystem2 operatingSystem;
    private final Properties systemProperties;
    private final Map<String, String> environmentVariables;
    private final List<InetAddress> ipAddresses; // may be null

    private SystemEnvironment(
            OperatingSystem2 operatingSystem,
            Properties systemProperties,
            Map<String, String> environmentVariables,
            List<InetAddress> ipAddresses
    ) {
        this.operatingSystem = operatingSystem;
        this.systemProperties = systemProperties;
        this.environmentVariables = environmentVariables;
        this.ipAddresses = ipAddresses;
    }

    public OperatingSystem2 getOperatingSystem() {
        return operatingSystem;
    }

    /**
     * Returns null when the property is absent from the snapshot.
     */
    public String getSystemProperty(String propertyName) {
        return systemProperties.getProperty(propertyName);
    }

    private String getEnvironmentVariable(String envName) {
        return environmentVariables.get(envName);
    }

    public String getUserName() {
        return getSystemProperty("user.name");
    }

    /**
     * Windows uses COMPUTERNAME and every other system HOSTNAME; the result is null when that
     * variable is not set.
     */
    public String getHostName() {
        String platformHostname;
        if (operatingSystem.isWindows()) {
            platformHostname = getEnvironmentVariable("COMPUTERNAME");
        } else {
            platformHostname = getEnvironmentVariable("HOSTNAME");
        }
        return platformHostname;
    }

    /**
     * Null when enumeration failed, empty when only loopback addresses were found.
     */
    public List<InetAddress> getIpAddresses() {
        return ipAddresses;
    }

    /**
     * Create a {@code SystemEnvironment} from the supplied information.
     */
    public static SystemEnvironment create(
            OperatingSystem2 operatingSystem,
            Properties systemProperties,
            Map<String, String> environmentVariables,
            List<InetAddress> inetAddresses
    ) {
        return new SystemEnvironment(
            operatingSystem, systemProperties, environmentVariables, filterAddresses(inetAddresses)
        );
    }

    // Drops loopback addresses and prefers site-local ones when any exist.
    private static List<InetAddress> filterAddresses(List<InetAddress> inetAddresses) {
        // Null passes through unchanged so unknown stays distinct from an empty list.
        if (inetAddresses == null) {
            return null;
        }
        List<InetAddress> siteAddresses = new ArrayList<InetAddress>();
        List<InetAddress> nonSiteAddresses = new ArrayList<InetAddress>();
        for (InetAddress ipAddress : inetAddresses) {
            if (ipAddress.isLoopbackAddress()) {
                continue;
            }
            if (ipAddress.isSiteLocalAddress()) {
                siteAddresses.add(ipAddress);
            } else {
                nonSiteAddresses.add(ipAddress);
            }
        }
        return !siteAddresses.isEmpty() ? siteAddresses : nonSiteAddresses;
    }
}
