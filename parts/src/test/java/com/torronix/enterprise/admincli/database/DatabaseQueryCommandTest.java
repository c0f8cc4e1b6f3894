/*
 * Drives the admin CLI's database commands through the same CommandContext entry point, with
 * output and error written to one captured stream. Queries given --db-url go directly to the
 * PostgreSQL server named by ADMIN_CLI_TEST_DB_URL, and tests that need it are skipped when that
 * variable is unset. check-index runs against a cluster API. The fabric8 mock server injected into
 * client answers when no database pod exists, and in the last test a server from
 * KubernetesApiStub, started with the database URL, serves a created pod.
 */
package com.torronix.enterprise.admincli.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.torronix.enterprise.admincli.AdminCliMain;
import com.torronix.enterprise.cli.CommandContext;
import com.torronix.stub.kubernetes.KubernetesApiStub;

import io.fabric8.kubernetes.api.model.PodBuilder;
import io.fabric8.kubernetes.client.KubernetesClient;
import io.fabric8.kubernetes.client.server.mock.EnableKubernetesMockClient;
import io.fabric8.kubernetes.client.server.mock.KubernetesMockServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Queries through --db-url run psql against the PostgreSQL server named by ADMIN_CLI_TEST_DB_URL;
 * the fabric8 mock server stands in for the cluster, and the Kubernetes API stand-in of stubs/ where
 * a command runs in the database pod.
 */
@EnableKubernetesMockClient(crud = true)
class DatabaseQueryCommandTest {
    static KubernetesClient client;

    /**
     * Read once when the class loads; a null value skips the tests that need a live database.
     */
    static final String DB_URL = System.getenv("ADMIN_CLI_TEST_DB_URL");

    @TempDir
    Path dir;

    int run(ByteArrayOutputStream out, String... args) {
        PrintStream stream = new PrintStream(out, true, StandardCharsets.UTF_8);
        // Output and error share one stream, so message checks work whichever stream the command
        // writes to, and STDIN is empty.
        CommandContext context = new CommandContext(dir, stream, stream, new ByteArrayInputStream(new byte[0]), Map.of(), new Properties());
        return context.runWith(() -> new AdminCliMain().parseAndExecute(args));
    }

    @Test
    void queriesALocalDatabaseInTheGivenSchema() throws Exception {
        assumeTrue(DB_URL != null, "ADMIN_CLI_TEST_DB_URL is not set");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Path outputFile = dir.resolve("result.txt");
        // The psql options -t and -A print tuples only, unaligned, so the row appears as
        // 42|build_cache, and search_path shows that --db-schema took effect.
        int exitCode = run(out, "database", "query", "--db-url=" + DB_URL, "--db-schema=build_cache", "--psql-options=-t -A",
            "--query=SELECT 40 + 2, current_setting('search_path')", "--output-file=" + outputFile);
        assertEquals(0, exitCode, out.toString(StandardCharsets.UTF_8));
        assertTrue(out.toString(StandardCharsets.UTF_8).contains("42|build_cache"), out.toString(StandardCharsets.UTF_8));
        // trim drops the surrounding whitespace, so that only the row itself is compared.
        assertEquals("42|build_cache", Files.readString(outputFile).trim());

        ByteArrayOutputStream failed = new ByteArrayOutputStream();
        // A SQL syntax error gives exit code 3, which is psql's own code rather than the CLI's 1.
        assertEquals(3, run(failed, "database", "query", "--db-url=" + DB_URL, "--query=SELEC 1"));
        assertTrue(failed.toString(StandardCharsets.UTF_8).contains("syntax error"), failed.toString(StandardCharsets.UTF_8));
    }

    @Test
    void refusesAMissingQueryFileAndABadUrl() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A query file that does not exist is rejected with exit code 1.
        assertEquals(1, run(out, "database", "query", "--query-file=missing.sql", "--db-url=postgresql://localhost/db"));
        assertTrue(out.toString(StandardCharsets.UTF_8).contains("Provided query file 'missing.sql' doesn't exist."), out.toString(StandardCharsets.UTF_8));

        ByteArrayOutputStream badUrl = new ByteArrayOutputStream();
        // The space inside the host makes the URL invalid.
        assertEquals(1, run(badUrl, "database", "query", "--query=SELECT 1", "--db-url=postgresql://bad host"));
        assertTrue(badUrl.toString(StandardCharsets.UTF_8).contains("is not a valid URL"), badUrl.toString(StandardCharsets.UTF_8));
    }

    @Test
    void refusesToCheckIndexesWithoutADatabasePodInTheCluster() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Namespace test in the injected mock holds no pod, so check-index stops with exit code 1.
        assertEquals(1, run(out, "--kube-url=" + client.getMasterUrl(), "--kube-ns=test", "--kube-token=t", "--kube-trust-certs", "database", "check-index"));
        assertTrue(out.toString(StandardCharsets.UTF_8).contains("No database pod found in namespace 'test'."), out.toString(StandardCharsets.UTF_8));
    }

    @Test
    void checksTheIndexesOfTheDatabaseInTheCluster() {
        assumeTrue(DB_URL != null, "ADMIN_CLI_TEST_DB_URL is not set");
        // the database of the pod, with a table and its index
        ByteArrayOutputStream setup = new ByteArrayOutputStream();
        // Prepares the database the pod will serve: a fresh gradle_enterprise database, then a
        // schema with a 1000-row table whose primary key yields the scans_pkey index that
        // check-index must list.
        assertEquals(0, run(setup, "database", "query", "--db-url=" + DB_URL, "--no-output-file",
            "--query=DROP DATABASE IF EXISTS gradle_enterprise; CREATE DATABASE gradle_enterprise;"), setup.toString(StandardCharsets.UTF_8));
        // resolve replaces the last path segment of DB_URL with the database name
        // gradle_enterprise.
        assertEquals(0, run(setup, "database", "query", "--db-url=" + URI.create(DB_URL).resolve("gradle_enterprise"), "--no-output-file",
            "--query=CREATE SCHEMA build_scans; CREATE TABLE build_scans.scans (id int PRIMARY KEY); INSERT INTO build_scans.scans SELECT generate_series(1, 1000);"),
            setup.toString(StandardCharsets.UTF_8));

        KubernetesMockServer cluster = KubernetesApiStub.start(0, URI.create(DB_URL));
        try {
            // The pod is labeled as the database component and has a container named database; the
            // earlier test shows that check-index fails when the namespace holds no pod.
            cluster.createClient().pods().inNamespace("test").resource(new PodBuilder().withNewMetadata().withName("database-0")
                .addToLabels("app.kubernetes.io/component", "database").endMetadata()
            .withNewSpec().addNewContainer().withName("database").endContainer().endSpec().build()).create();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            assertEquals(0, run(out, "--kube-url=" + cluster.url("/"), "--kube-ns=test", "--kube-token=t", "database", "check-index"), out.toString(StandardCharsets.UTF_8));
            assertTrue(out.toString(StandardCharsets.UTF_8).contains("scans_pkey"), out.toString(StandardCharsets.UTF_8));

            // a query that fails in the pod gives psql's exit code
            ByteArrayOutputStream failed = new ByteArrayOutputStream();
            assertEquals(3, run(failed, "--kube-url=" + cluster.url("/"), "--kube-ns=test", "--kube-token=t", "database", "query", "--no-output-file", "--query=SELEC 1"));
            assertTrue(failed.toString(StandardCharsets.UTF_8).contains("syntax error"), failed.toString(StandardCharsets.UTF_8));
        } finally {
            // destroy shuts the server down even when an assertion has failed.
            cluster.destroy();
        }
    }
}
