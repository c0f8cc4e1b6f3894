/*
 * Snapshots the host a build runs on: the operating system handle, system properties, environment
 * variables and a filtered list of network addresses, all fixed at construction. current() reads
 * the live JVM values and enumerates every interface address, while create() accepts the same
 * inputs directly. Both run the address list through selectAddresses before it is stored. The
 * getters only read these captured values, so they reflect whatever maps and properties were
 * passed in.
 */
package com.torronix.scan.plugin.internal.environment;

import com.torronix.scan.plugin.internal.common.system.BuildEnvironment;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class HostEnvironment {

    private final BuildEnvironment operatingSystem;

    private final Properties systemProperties;

    private final Map<String, String> environmentVariables;

    private final List<InetAddress> ipAddresses;

    private HostEnvironment(BuildEnvironment operatingSystem, Properties systemProperties, Map<String, String> environmentVariables, List<InetAddress> ipAddresses) {
        this.operatingSystem = operatingSystem;
        this.systemProperties = systemProperties;
        this.environmentVariables = environmentVariables;
        this.ipAddresses = ipAddresses;
    }

    public BuildEnvironment getOperatingSystem() {
        return operatingSystem;
    }

    public String getSystemProperty(String name) {
        return systemProperties.getProperty(name);
    }

    public String getEnvironmentVariable(String name) {
        return environmentVariables.get(name);
    }

    /**
     * Returns null when user.name is absent from the captured properties.
     */
    public String getUserName() {
        return getSystemProperty("user.name");
    }

    /**
     * Windows hosts carry the name in COMPUTERNAME and others in HOSTNAME; either lookup yields
     * null when the variable is not set in the captured environment.
     */
    public String getHostname() {
        return operatingSystem.isWindows() ? getEnvironmentVariable("COMPUTERNAME") : getEnvironmentVariable("HOSTNAME");
    }

    /**
     * Null when address collection failed, and empty when every address was loopback.
     */
    public List<InetAddress> getIpAddresses() {
        return ipAddresses;
    }

    public static HostEnvironment current() {
        return create(BuildEnvironment.getInstance(), System.getProperties(), System.getenv(), collectInetAddresses());
    }

    public static HostEnvironment create(BuildEnvironment operatingSystem, Properties systemProperties, Map<String, String> environmentVariables,
                                         List<InetAddress> ipAddresses) {
        return new HostEnvironment(operatingSystem, systemProperties, environmentVariables, selectAddresses(ipAddresses));
    }

    private static List<InetAddress> collectInetAddresses() {
        try {
            List<InetAddress> addresses = new ArrayList<InetAddress>();

            // Takes addresses from every interface without filtering, including interfaces that
            // are down; loopback removal happens later in selectAddresses.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                addresses.addAll(Collections.list(networkInterface.getInetAddresses()));
            }

            return addresses;
        } catch (SocketException e) {
            // ignored
            return null;
        }
    }

    // Prefers site-local addresses and falls back to the other non-loopback ones
    private static List<InetAddress> selectAddresses(List<InetAddress> addresses) {
        // A null list, as produced when interface enumeration throws SocketException, stays null
        // rather than becoming empty.
        if (addresses == null) {
            return null;
        }

        List<InetAddress> localIps = new ArrayList<InetAddress>();
        List<InetAddress> ips = new ArrayList<InetAddress>();

        for (InetAddress address : addresses) {
            // Skip the loopback
            if (address.isLoopbackAddress()) {
                continue;
            }
            if (address.isSiteLocalAddress()) {
                localIps.add(address);
            } else {
                ips.add(address);
            }
        }

        return !localIps.isEmpty() ? localIps : ips;
    }
}
