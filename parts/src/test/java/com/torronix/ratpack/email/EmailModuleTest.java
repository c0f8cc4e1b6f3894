package com.torronix.ratpack.email;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.torronix.ratpack.bootstrap.TestAppLauncher;

import java.nio.file.Path;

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
        RatpackServer server = new TestAppLauncher("Test", baseDir, chain -> { }, new EmailModule()).start();
        try {
            Registry registry = server.getRegistry().get();
            assertFalse(registry.get(SmtpEmailSenderFeature.class).isEnabled());
            assertEquals(NoopEmailSender.class, registry.get(EmailSender.class).getClass());
        } finally {
            server.stop();
        }
    }
}
