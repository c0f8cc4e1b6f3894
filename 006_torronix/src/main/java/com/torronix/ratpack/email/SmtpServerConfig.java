/*
 * Holds SMTP connection settings read from JSON and fills defaults in the constructor: no
 * authentication, plain SMTP transport, opportunistic TLS and a 15-second timeout. A config counts
 * as partially configured once it has credentials or a server address, and only then is it
 * validated. An entirely empty config is therefore accepted and treated as unset.
 */
package com.torronix.ratpack.email;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.base.MoreObjects;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.torronix.obfuscation.KeepName;
import com.torronix.obfuscation.KeepNameAndProperties;
import com.torronix.obfuscation.KeepProperties;
import com.torronix.ratpack.auth.basic.PasswordCredentials;

import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

@KeepName
@KeepProperties
public final class SmtpServerConfig {
    /**
     * Used when no timeout is given; TransportStrategy applies it to both connect and read
     * timeouts.
     */
    public static final Integer DEFAULT_TIMEOUT_MS = 15_000;

    public final PasswordCredentials credentials;
    public final Server server;
    final TransportStrategy transportStrategy;
    final AuthenticationMethod authenticationMethod;
    boolean opportunisticTls;
    public final Optional<Integer> timeout;

    @JsonCreator
    public SmtpServerConfig(
        PasswordCredentials credentials,
        Server server,
        TransportStrategy transportStrategy,
        AuthenticationMethod authenticationMethod,
        Boolean opportunisticTls,
        Integer timeout
    ) {
        this.authenticationMethod = MoreObjects.firstNonNull(authenticationMethod, AuthenticationMethod.NONE);
        // Credentials are discarded when authentication is NONE, so they report as not set and the
        // authenticator receives empty ones.
        this.credentials = AuthenticationMethod.NONE != this.authenticationMethod
            ? MoreObjects.firstNonNull(credentials, PasswordCredentials.emptyCredentials())
            : PasswordCredentials.emptyCredentials();
        this.server = server;
        this.transportStrategy = MoreObjects.firstNonNull(transportStrategy, TransportStrategy.SMTP_PLAIN);
        // Opportunistic TLS is forced off for the TLS strategies; e.g. null with SMTP_PLAIN gives
        // true, while true with SMTP_IMPLICITTLS gives false.
        this.opportunisticTls = MoreObjects.firstNonNull(opportunisticTls, true) && this.transportStrategy == TransportStrategy.SMTP_PLAIN;
        // The default makes timeout never empty.
        this.timeout = Optional.of(MoreObjects.firstNonNull(timeout, DEFAULT_TIMEOUT_MS));
        if (this.isPartiallyConfigured()) {
            validate();
        }
    }

    public static SmtpServerConfig empty() {
        return new SmtpServerConfig(null, null, null, null, null, null);
    }

    boolean isPartiallyConfigured() {
        // Either credentials or a non-empty address is enough; e.g. credentials with no server
        // trigger validate, which then fails on the missing address.
        return !this.credentials.isBlank() || (this.server != null && !this.server.isAddressEmpty());
    }

    private void validate() {
        // The address check comes first, so a config lacking both an address and the required
        // credentials reports only the address.
        if (server == null || Strings.isNullOrEmpty(server.address)) {
            throw new IllegalArgumentException("SMTP details partially set - server address missing");
        } else if (authenticationMethod != AuthenticationMethod.NONE && credentials.isIncomplete()) {
            throw new IllegalArgumentException("SMTP authentication method " + authenticationMethod.getMechanism() + " selected but username or password not set");
        }
    }

    public enum AuthenticationMethod {
        NONE("NONE"),
        PLAIN("PLAIN"),
        LOGIN("LOGIN"),
        CRAM_MD5("CRAM-MD5");

        private final String mechanism;

        private AuthenticationMethod(String name) {
            this.mechanism = name;
        }

        public String getMechanism() {
            return mechanism;
        }

    }

    @KeepNameAndProperties
    public static class Server {
        public final String address;
        public final Optional<Integer> port;

        @JsonCreator
        public Server(String address) {
            // Splits on colons: a bare host leaves the port empty, host:587 gives port 587, and
            // more than one colon throws.
            List<String> splitAddress = Splitter.on(":").splitToList(address);
            if (splitAddress.size() > 2) {
                throw new IllegalArgumentException(String.format("Invalid format for the provided smtp address '%s'", address));
            } else if (splitAddress.size() == 2) {
                String providedPort = splitAddress.get(1);
                // isNumeric rejects signs and an empty port, so host: throws. A digit string too
                // large for an int passes this check and then fails in Integer.valueOf.
                if (!StringUtils.isNumeric(providedPort)) {
                    throw new IllegalArgumentException(String.format("Port '%s' should be an integer for the provided smtp address '%s'", providedPort, address));
                }
                this.address = splitAddress.get(0);
                this.port = Optional.of(Integer.valueOf(providedPort));
            } else {
                this.address = address;
                this.port = Optional.empty();
            }
        }

        @JsonIgnore
        public boolean isAddressEmpty() {
            return Strings.isNullOrEmpty(this.address);
        }
    }
}
