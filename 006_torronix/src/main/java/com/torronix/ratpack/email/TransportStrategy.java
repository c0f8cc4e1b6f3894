/*
 * Builds JavaMail session properties for three SMTP connection modes. Each constant starts from
 * fresh Properties, sets its protocol and TLS defaults, and then applies the caller's modifier, so
 * any value the modifier sets overwrites a default. SessionPropertiesBuilder is a thin fluent
 * wrapper whose setters write fixed JavaMail keys.
 */
package com.torronix.ratpack.email;

import java.util.Properties;

public enum TransportStrategy {
    SMTP_PLAIN {
        @Override
        Properties buildProperties(PropertiesModifier modifier) {
            SessionPropertiesBuilder builder = super.newBuilder();
            builder.setTransportProtocol("smtp");
            // The modifier runs last, so host, port, auth and timeout settings land on top of the
            // protocol default.
            modifier.apply(builder);
            return builder.getProperties();
        }
    },
    SMTP_STARTTLS {
        @Override
        Properties buildProperties(PropertiesModifier modifier) {
            SessionPropertiesBuilder builder = super.newBuilder();
            builder.setTransportProtocol("smtp");
            // STARTTLS is both enabled and required. The config's opportunistic flag is always
            // false for this strategy, so the modifier leaves the requirement in place.
            builder.setStarttlsEnabled(true);
            builder.setStarttlsRequired(true);
            // This updates the socket factory
            builder.setSocketFactoryClass(javax.net.SocketFactory.class);
            modifier.apply(builder);
            return builder.getProperties();
        }
    },
    SMTP_IMPLICITTLS {
        @Override
        Properties buildProperties(PropertiesModifier modifier) {
            SessionPropertiesBuilder builder = super.newBuilder();
            // The smtps protocol uses TLS from the first byte; quitwait false closes the
            // connection without waiting for the server's reply to QUIT.
            builder.setTransportProtocol("smtps");
            builder.setSmtpsQuitWait(false);
            // This uses a secure SSL factory
            builder.setSocketFactoryClass(javax.net.ssl.SSLSocketFactory.class);
            modifier.apply(builder);
            return builder.getProperties();
        }
    };

    abstract Properties buildProperties(PropertiesModifier modifier);

    /**
     * Each call wraps new Properties, so sessions never share property state.
     */
    private SessionPropertiesBuilder newBuilder() {
        Properties properties = new Properties();
        return new SessionPropertiesBuilder(properties);
    }

    interface PropertiesModifier {

        void apply(SessionPropertiesBuilder builder);
    }

    static class SessionPropertiesBuilder {

        private final Properties properties;

        private SessionPropertiesBuilder(Properties properties) {
            this.properties = properties;
        }

        SessionPropertiesBuilder setTransportProtocol(String value) {
            this.properties.put("mail.transport.protocol", value);
            return this;
        }

        SessionPropertiesBuilder setStarttlsEnabled(Boolean value) {
            this.properties.put("mail.smtp.starttls.enable", value.toString());
            return this;
        }

        SessionPropertiesBuilder setStarttlsRequired(Boolean value) {
            this.properties.put("mail.smtp.starttls.required", value.toString());
            return this;
        }

        SessionPropertiesBuilder setSocketFactoryClass(Class<?> value) {
            this.properties.put("mail.smtp.socketFactory.class", value.getName());
            return this;
        }

        SessionPropertiesBuilder setSmtpsQuitWait(Boolean value) {
            this.properties.put("mail.smtps.quitwait", value.toString());
            return this;
        }

        SessionPropertiesBuilder setHost(String value) {
            this.properties.put("mail.smtp.host", value);
            return this;
        }

        SessionPropertiesBuilder setPort(Integer value) {
            // Port, auth and timeout are stored as objects, while the TLS and SASL flags are
            // stored as strings via toString.
            this.properties.put("mail.smtp.port", value);
            return this;
        }

        SessionPropertiesBuilder setAuth(Boolean value) {
            this.properties.put("mail.smtp.auth", value);
            return this;
        }

        SessionPropertiesBuilder setAuthMechanisms(String value) {
            this.properties.put("mail.smtp.auth.mechanisms", value);
            return this;
        }

        SessionPropertiesBuilder setSaslEnabled(Boolean value) {
            this.properties.put("mail.smtp.sasl.enable", value.toString());
            return this;
        }

        SessionPropertiesBuilder setTimeout(Integer value) {
            // One value sets the connect and read timeouts under both the smtp and smtps keys, in
            // milliseconds.
            this.properties.put("mail.smtp.connectiontimeout", value);
            this.properties.put("mail.smtps.connectiontimeout", value);
            this.properties.put("mail.smtp.timeout", value);
            this.properties.put("mail.smtps.timeout", value);
            return this;
        }


        /**
         * Returns the live Properties rather than a copy; the builder is not used after
         * buildProperties returns.
         */
        Properties getProperties() {
            return this.properties;
        }

    }
}
