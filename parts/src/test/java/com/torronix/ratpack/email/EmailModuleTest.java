/*
 * Starts the email module in a development-mode test application and checks that the SMTP sender
 * feature is off and a no-op sender is bound. Separately, it drives a JavaMail transport built
 * from the STARTTLS strategy against a one-shot socket server. That server writes an SMTP greeting
 * and records the first line it reads back, so the assertion looks at the client's opening command
 * rather than at any TLS exchange.
 */
package com.torronix.ratpack.email;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torronix.ratpack.bootstrap.TestAppLauncher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.mail.Session;
import javax.mail.Transport;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ratpack.registry.Registry;
import ratpack.server.RatpackServer;

/**
 * The email module picks its sender from the mode and the configured mail servers.
 */
class EmailModuleTest {

    @TempDir
    Path baseDir;

    @Test
    void developmentModeStartsWithoutAMailServerAndSendsNothing() throws Exception {
        // No mail server is configured and the launcher turns development mode on, the case the
        // module answers with the no-op sender.
        RatpackServer server = new TestAppLauncher("Test", baseDir, chain -> { }, new EmailModule()).start();
        try {
            Registry registry = server.getRegistry().get();
            assertFalse(registry.get(SmtpEmailSenderFeature.class).isEnabled());
            assertEquals(NoopEmailSender.class, registry.get(EmailSender.class).getClass());
        } finally {
            server.stop();
        }
    }

    @Test
    void startTlsStrategyGreetsTheServerInPlainTextBeforeUpgrading() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            // Both accept and the socket read time out after five seconds, so a client that never
            // connects or never writes completes the future with the exception text instead of
            // hanging the test.
            server.setSoTimeout(5000);
            CompletableFuture<String> firstLine = CompletableFuture.supplyAsync(() -> {
                try (Socket s = server.accept()) {
                    s.setSoTimeout(5000);
                    s.getOutputStream().write("220 fake ESMTP\r\n".getBytes(StandardCharsets.US_ASCII));
                    s.getOutputStream().flush();
                    // ISO-8859-1 maps every byte to a character, so whatever the client sends
                    // first can be read as a line without a decoding error.
                    return new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1)).readLine();
                } catch (Exception e) {
                    return e.toString();
                }
            });
            Transport transport = Session.getInstance(TransportStrategy.SMTP_STARTTLS.buildProperties(
                b -> b.setHost("localhost").setPort(server.getLocalPort()).setTimeout(2000))).getTransport();
            try {
                transport.connect();
            } catch (Exception expected) {
                // the fake server offers no STARTTLS, so the connection fails after the greeting
            }
            String line = firstLine.get(10, TimeUnit.SECONDS);
            // A client that opened with a TLS handshake would send binary bytes here, not an EHLO
            // command in plain text.
            assertTrue(line != null && line.startsWith("EHLO"), "first client line: " + line);
        }
    }
}
