/*
 * Captures a snapshot of the operating system, system properties, environment variables and local
 * IP addresses, and answers user-name, computer-name and address queries from that snapshot.
 * capture() reads the live values, while create() takes them as arguments. Both pass the addresses
 * through filterAddresses, so no SystemInfo holds an unfiltered list.
 */
package com.torronix.scan.plugin.internal.hostinfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.torronix.scan.plugin.internal.capture.os.OperatingSystem;

import org.gradle.internal.classpath.Instrumented;

public final class SystemInfo {
    private final OperatingSystem operatingSystem;
    private final Properties systemProperties;
    private final Map<String, String> environmentVariables;
    /**
     * Null when interface enumeration failed; otherwise the filtered list, which is empty when
     * every address found was loopback.
     */
    private final List<InetAddress> ipAddresses;

    private SystemInfo(
        OperatingSystem operatingSystem,
        Properties systemProperties,
        Map<String, String> environmentVariables,
        List<InetAddress> ipAddresses
    ) {
        this.operatingSystem = operatingSystem;
        this.systemProperties = systemProperties;
        this.environmentVariables = environmentVariables;
        this.ipAddresses = ipAddresses;
    }

    public OperatingSystem getOperatingSystem() {
        return operatingSystem;
    }

    /**
     * Returns null when the captured properties have no entry for the name, so getUserName is null
     * if user.name is absent.
     */
    public String getSystemProperty(String propertyName) {
        return systemProperties.getProperty(propertyName);
    }

    private String getEnvironmentVariable(String name) {
        return environmentVariables.get(name);
    }

    public String getUserName() {
        return getSystemProperty("user.name");
    }

    /**
     * Windows reads COMPUTERNAME and every other system reads HOSTNAME. The result is null when
     * that variable is missing from the captured environment, with no fallback to the other name.
     */
    public String getComputerName() {
        String computerName;
        if(operatingSystem.isWindows()) {
            computerName = getEnvironmentVariable("COMPUTERNAME");
        } else {
            computerName = getEnvironmentVariable("HOSTNAME");
        }

        return computerName;
    }

    public List<InetAddress> getIpAddresses() {
        return ipAddresses;
    }

    public static SystemInfo capture() {
        return create(
            OperatingSystem.current(),
            Instrumented.systemProperties("com.torronix.scan.plugin.internal.c.o.c"),
            Instrumented.getenv("com.torronix.scan.plugin.internal.c.o.c"),
            findInetAddresses()
        );
    }

    /**
     * Filtering happens here rather than in capture(), so addresses supplied by a caller go
     * through the same rules; a null list stays null.
     */
    public static SystemInfo create(
        OperatingSystem operatingSystem,
        Properties systemProperties,
        Map<String, String> environmentVariables,
        List<InetAddress> foundAddresses
    ) {
        return new SystemInfo(
            operatingSystem,
            systemProperties,
            environmentVariables,
            filterAddresses(foundAddresses)
        );
    }

    /**
     * Collects the addresses of all network interfaces in enumeration order. A SocketException
     * yields null instead of an empty list, so callers can tell a failed lookup from a machine
     * with no usable addresses.
     */
    private static List<InetAddress> findInetAddresses() {
        try {
            List<NetworkInterface> networkInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            List<InetAddress> foundAddresses = new ArrayList<>();
            for (NetworkInterface ni : networkInterfaces) {
                foundAddresses.addAll(Collections.list(ni.getInetAddresses()));
            }
            return foundAddresses;
        } catch (SocketException ignored) {
            return null;
        }
    }

    /**
     * Drops loopback addresses and splits the rest by site-local status. For example, a loopback,
     * a site-local and a global address return only the site-local one. Without any site-local
     * address the global one is returned, and with only loopback addresses the result is an empty
     * list.
     */
    private static List<InetAddress> filterAddresses(List<InetAddress> foundAddresses) {
        if (foundAddresses == null) {
            return null;
        }

        List<InetAddress> nonLoopbackSiteLocalAddresses = new ArrayList<>();
        List<InetAddress> nonLoopbackAddresses = new ArrayList<>();
        for (InetAddress address : foundAddresses) {
            if (!address.isLoopbackAddress()) {
                if (address.isSiteLocalAddress()) {
                    nonLoopbackSiteLocalAddresses.add(address);
                } else {
                    nonLoopbackAddresses.add(address);
                }
            }
        }

        // Prefer site local addresses, fallback to non-loopback addresses.
        return !nonLoopbackSiteLocalAddresses.isEmpty()
                ? nonLoopbackSiteLocalAddresses
                : nonLoopbackAddresses;
    }
}
