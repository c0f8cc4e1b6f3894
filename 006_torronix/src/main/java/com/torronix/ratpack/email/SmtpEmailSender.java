/*
 * Sends email over SMTP with JavaMail. Each send builds a fresh Session from the injected
 * SmtpServerConfig, turns the descriptor into a MIME message, and hands it to Transport.send as a
 * blocking operation. getDetails summarizes the config for display and only reports whether
 * credentials are present.
 */
package com.torronix.ratpack.email;

import com.torronix.ratpack.support2.collect.CollectionUtils;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Map;
import java.util.Properties;

import javax.inject.Inject;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import ratpack.exec.Operation;
import ratpack.exec.Promise;

public final class SmtpEmailSender implements EmailSender {

    private final SmtpServerConfig config;

    @Inject
    public SmtpEmailSender(SmtpServerConfig config) {
        this.config = config;
    }

    @Override
    public Operation send(EmailDescriptor descriptor) {
        // Building the session and message runs synchronously on the calling execution, and only
        // Transport.send moves to a blocking thread. A bad address or messaging error fails the
        // returned operation.
        return Promise
            .sync(() -> createMessage(descriptor, createSession(config)))
            .blockingOp(javax.mail.Transport::send)
            .operation();
    }

    @Override
    public Map<String, String> getDetails() {
        return CollectionUtils.buildMap(m -> {
            // Credentials appear only as Set or Not set, never their values.
            m.put("Type", "SMTP")
                .put("Server address", this.config.server.address)
                .put("Authentication", this.config.authenticationMethod.getMechanism())
                .put("Credentials", this.config.credentials.isBlank() ? "Not set" : "Set")
                .put("TransportStrategy", this.config.transportStrategy.name());
            // The port is added only when the configured address included one.
            this.config.server.port.ifPresent(integer -> m.put("Server port", integer.toString()));
        });
    }

    private static Session createSession(SmtpServerConfig config) {
        TransportStrategy transportStrategy = config.transportStrategy;
        Properties prop = transportStrategy.buildProperties(builder -> {
            // Auth is on for every method except NONE, and the mechanism name is passed through
            // as-is, e.g. CRAM-MD5 for CRAM_MD5.
            builder.setHost(config.server.address).setAuth(config.authenticationMethod != SmtpServerConfig.AuthenticationMethod.NONE).setAuthMechanisms(config.authenticationMethod.getMechanism());
            config.server.port.ifPresent(builder::setPort);
            // Only CRAM_MD5 sets the SASL property; other methods leave it unset.
            if (config.authenticationMethod == SmtpServerConfig.AuthenticationMethod.CRAM_MD5) {
                builder.setSaslEnabled(true);
            }
            // This enables STARTTLS without requiring it. The config keeps the flag true only for
            // SMTP_PLAIN, so it never weakens the STARTTLS strategy's required setting, which this
            // modifier would otherwise overwrite.
            if (config.opportunisticTls) {
                builder.setStarttlsEnabled(true)
                    .setStarttlsRequired(false);
            }
            config.timeout.ifPresent(builder::setTimeout);
        });

        // Under NONE the config holds empty credentials, so this authenticator hands back those
        // empty values.
        return Session.getInstance(prop,
            new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(config.credentials.getUsername(), config.credentials.getPassword());
                }
            }
        );
    }

    @SuppressFBWarnings
    private static Message createMessage(EmailDescriptor descriptor, Session session) throws javax.mail.MessagingException {
        Message message = new MimeMessage(session);
        // Reply-To is set from replyToEmail, falling back to fromEmail when absent. fromName, bccEmail
        // and the html body are not used; only the text body is sent.
        InternetAddress from = new InternetAddress(descriptor.fromEmail);
        message.setFrom(from);
        message.setReplyTo(new InternetAddress[]{descriptor.replyToEmail != null ? new InternetAddress(descriptor.replyToEmail) : from});
        // Each address must parse; one bad address aborts the whole message.
        message.setRecipients(Message.RecipientType.TO,
            descriptor.toEmails.stream()
                .map(SmtpEmailSender::toInternetAddress)
                .toArray(InternetAddress[]::new));
        message.setSubject(descriptor.subject);
        message.setText(descriptor.body.text);
        return message;
    }

    /**
     * Wraps the checked AddressException so it can be thrown from the stream lambda.
     */
    private static InternetAddress toInternetAddress(String email) {
        try {
            return new InternetAddress(email);
        } catch (AddressException e) {
            throw new RuntimeException(e);
        }
    }
}
