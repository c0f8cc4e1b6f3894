/*
 * Splits a JVM argument list into regular arguments and at most one JDWP debug agent argument,
 * recognised by the -agentlib:jdwp= or -Xrunjdwp: prefix. The JDWP argument is parsed into an
 * ordered option map and validated for remote debugging: socket transport, suspend on, no launch.
 * The with-methods on both classes return new instances rather than changing the receiver.
 * getAllJvmArgs reassembles the list for launching, and toSocketAddress turns the address option
 * into a socket address.
 */
package com.torronix.enterprise.testdistribution.jvmargs;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.torronix.enterprise.java.collection.PrefixMatch;
import com.torronix.enterprise.java.validation.Validation;

public class RemoteJvmArgs {

    public static final String JDWP_AGENTLIB_PREFIX = "-agentlib:jdwp=";
    private static final String JDWP_DEPRECATED_PREFIX = "-Xrunjdwp:";

    /**
     * Shared instance with no regular arguments and no JDWP argument, returned by empty().
     */
    private static final RemoteJvmArgs EMPTY = new RemoteJvmArgs(Collections.emptyList(), null);

    private final List<String> regularJvmArgs;
    private final JdwpArg jdwpJvmArg;

    private RemoteJvmArgs() {
        this(Collections.emptyList(), null);
    }

    private RemoteJvmArgs(List<String> regularJvmArgs, JdwpArg jdwpJvmArg) {
        this.regularJvmArgs = Collections.unmodifiableList(regularJvmArgs);
        this.jdwpJvmArg = jdwpJvmArg;
    }

    public static RemoteJvmArgs empty() {
        return EMPTY;
    }

    /**
     * Makes two passes over the list: the first keeps every argument without a JDWP prefix, and
     * the second parses one JDWP-prefixed argument found by findAny, dropping any others. For
     * example, ["-Xmx1g", "-agentlib:jdwp=transport=dt_socket,server=y"] gives regular ["-Xmx1g"]
     * and options {transport=dt_socket, server=y}. An invalid JDWP argument makes this throw
     * IllegalArgumentException.
     */
    public static RemoteJvmArgs parse(List<String> jvmArgs) {
        return new RemoteJvmArgs(
            jvmArgs.stream()
                .filter(jvmArg -> !JdwpArg.determineJdwpJvmArgPrefix(jvmArg).isPresent())
                .collect(Collectors.toList()),
            jvmArgs.stream()
                .map(jvmArg -> JdwpArg.determineJdwpJvmArgPrefix(jvmArg).map(prefix -> PrefixMatch.of(prefix, jvmArg)).orElse(null))
                .filter(Objects::nonNull)
                .findAny()
                .map(prefixMatch -> JdwpArg.parse(prefixMatch.key(), prefixMatch.value()))
                .orElse(null)
        );
    }

    /**
     * The JDWP argument is always appended last, whatever its original position. It is re-rendered
     * from its option map, so changes made by withAddress or withServer appear here.
     */
    public final List<String> getAllJvmArgs() {
        final ArrayList<String> allJvmArgs = new ArrayList<>(regularJvmArgs);
        getJdwpArg().ifPresent(jdwpArg -> allJvmArgs.add(jdwpArg.toString()));
        return allJvmArgs;
    }

    public Optional<JdwpArg> getJdwpArg() {
        return Optional.ofNullable(jdwpJvmArg);
    }

    /**
     * Keeps the regular arguments; passing null removes the JDWP argument.
     */
    public RemoteJvmArgs withJdwpArg(JdwpArg jdwpArg) {
        return new RemoteJvmArgs(this.regularJvmArgs, jdwpArg);
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RemoteJvmArgs that = (RemoteJvmArgs) o;
        return Objects.equals(regularJvmArgs, that.regularJvmArgs) && Objects.equals(jdwpJvmArg, that.jdwpJvmArg);
    }

    @Override
    public int hashCode() {
        return Objects.hash(regularJvmArgs, jdwpJvmArg);
    }

    @Override
    public String toString() {
        return "RemoteJvmArgs{" +
                "regularJvmArgs=" + regularJvmArgs +
                ", jdwpJvmArg=" + jdwpJvmArg +
                '}';
    }

    public static class JdwpArg {

        static final String SUPPORTED_TRANSPORT = "dt_socket";

        private final String prefix;
        private final Map<String, String> options;

        /**
         * Strips the prefix, splits on commas, then splits each piece on its first '=' only, so a
         * value may itself contain '='. Each piece needs an '='. For a duplicate key the later
         * value wins, and LinkedHashMap keeps the original option order for toString.
         */
        static JdwpArg parse(String prefix, String jvmArg) {
            return new JdwpArg(prefix,
                Arrays.stream(jvmArg.substring(prefix.length())
                    .split(","))
                    .map(s -> s.split("=", 2))
                    .collect(Collectors.toMap(strings -> strings[0], strings -> strings[1], (a, b) -> b, LinkedHashMap::new))
            );
        }

        /**
         * The two prefixes cannot both match, so at most one is returned.
         */
        static Optional<String> determineJdwpJvmArgPrefix(String jvmArg) {
            return Stream.of(
                RemoteJvmArgs.JDWP_AGENTLIB_PREFIX,
                RemoteJvmArgs.JDWP_DEPRECATED_PREFIX
            )
                .filter(jvmArg::startsWith)
                .findAny();
        }

        /**
         * Skips validation because an empty option map has no transport and would fail the
         * transport check.
         */
        private JdwpArg() {
            this(RemoteJvmArgs.JDWP_AGENTLIB_PREFIX, Collections.emptyMap(), false);
        }

        JdwpArg(String prefix, Map<String, String> options) {
            this(prefix, options, true);
        }

        JdwpArg(String prefix, Map<String, String> options, boolean validate) {
            this.prefix = prefix;
            this.options = Collections.unmodifiableMap(options);
            if (validate) {
                validateOptions();
            }
        }

        /**
         * The transport must be exactly dt_socket, so a missing transport fails. A suspend option
         * that is absent counts as 'y'. Launch must be absent. A failure becomes an
         * IllegalArgumentException whose message includes this argument's rendered form.
         */
        private void validateOptions() {
            Validation.of(this)
                .check(
                    JdwpArg::getTransport,
                    SUPPORTED_TRANSPORT::equals,
                    transport -> String.format("The 'transport' option must be set to '%s', but was '%s'", SUPPORTED_TRANSPORT, transport))
                .check(
                    JdwpArg::isSuspend,
                    suspend -> suspend,
                    suspend -> "The 'suspend' option must be set to 'y'")
                .check(
                    JdwpArg::getLaunch,
                    Objects::isNull,
                    launch -> "The 'launch' option is not supported")
                .throwIfInvalid(
                    failure -> new IllegalArgumentException(String.format("Invalid JDWP argument for remote debugging (%s): %s", this, failure.getMessage()))
                );
        }

        private boolean isSuspend() {
            // An absent suspend option is treated as 'y'.
            return "y".equals(options.getOrDefault("suspend", "y"));
        }

        public String getTransport() {
            return options.get("transport");
        }

        private String getLaunch() {
            return options.get("launch");
        }

        public String getAddress() {
            return options.get("address");
        }

        public JdwpArg withAddress(String address) {
            return with("address", address);
        }

        public boolean isServer() {
            // An absent server option is treated as 'n'.
            return "y".equals(options.getOrDefault("server", "n"));
        }

        public boolean isQuiet() {
            return "y".equals(options.getOrDefault("quiet", "n"));
        }

        /**
         * An absent timeout and "0" both give an empty result; otherwise the value is in
         * milliseconds, so timeout=5000 gives five seconds. A non-numeric value throws
         * IllegalStateException.
         */
        public Optional<Duration> getTimeout() {
            String timeoutString = options.getOrDefault("timeout", "0");
            final int timeout;
            try {
                timeout = Integer.parseInt(timeoutString);
            } catch (NumberFormatException e) {
                throw new IllegalStateException("Failed to parse timeout: " + timeoutString, e);
            }
            return 0 == timeout ? Optional.empty() : Optional.of(Duration.ofMillis(timeout));
        }

        public JdwpArg withServer(boolean server) {
            return with("server", server ? "y" : "n");
        }

        /**
         * Copies the map so this instance is unchanged. An existing key keeps its position and a
         * new key goes last. The result goes through the validating constructor, so it is checked
         * again.
         */
        private JdwpArg with(String key, String value) {
            Map<String, String> newOptions = new LinkedHashMap<>(options);
            newOptions.put(key, value);
            return new JdwpArg(prefix, newOptions);
        }

        public InetSocketAddress toSocketAddress() {
            // A missing or empty address becomes "0", that is, port 0 on the loopback address.
            String address = getAddress() == null || getAddress().isEmpty() ? "0" : getAddress();
            return parse(address);
        }

        /**
         * Splits at the last colon so a bracketed IPv6 host keeps its inner colons. "5005" gives
         * loopback:5005, "*:5005" gives the wildcard address, "[::1]:5005" gives host ::1, and
         * "host:5005" is passed through. A non-numeric port throws NumberFormatException.
         */
        private static InetSocketAddress parse(String address) {
            int colon = address.lastIndexOf(':');
            String[] parts = colon < 0 ? new String[]{address} : new String[]{address.substring(0, colon), address.substring(colon + 1)};
            int port = Integer.parseInt(parts[parts.length - 1]);

            if (parts.length == 1) {
                return new InetSocketAddress(InetAddress.getLoopbackAddress().getHostAddress(), port);
            } else {
                String host = parts[0];
                if ("*".equals(host)) {
                    return new InetSocketAddress(port);
                } else if (host.startsWith("[") && host.endsWith("]")) {
                    return new InetSocketAddress(host.substring(1, host.length() - 1), port);
                } else {
                    return new InetSocketAddress(host, port);
                }
            }
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;

            if (o == null || getClass() != o.getClass()) return false;

            JdwpArg jdwpArg = (JdwpArg) o;
            // Compares the rendered strings, so the same options in a different order make two
            // arguments unequal.
            return Objects.equals(toString(), jdwpArg.toString());
        }

        @Override
        public int hashCode() {
            return Objects.hash(toString());
        }

        @Override
        public String toString() {
            return prefix + options.entrySet().stream()
                .map(entry -> String.join("=", entry.getKey(), entry.getValue()))
                .collect(Collectors.joining(","));
        }
    }

}
