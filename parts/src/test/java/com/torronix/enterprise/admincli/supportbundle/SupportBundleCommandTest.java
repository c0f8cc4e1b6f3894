/*
 * Runs the admin CLI's support-bundle command against a fabric8 mock Kubernetes server in CRUD
 * mode and inspects the zip it writes into a temporary directory. Before each test a pod is
 * created so the bundle has something to capture. run() puts the connection options ahead of the
 * test's own arguments, sends stdout and stderr into one buffer and requires exit code zero.
 * onlyBundle() then locates the single zip that was written. One test skips the operator, and the
 * other lets the operator attempt fail so it can check the local fallback.
 */
package com.torronix.enterprise.admincli.supportbundle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torronix.enterprise.admincli.AdminCliMain;
import com.torronix.enterprise.cli.CommandContext;

import io.fabric8.kubernetes.api.model.PodBuilder;
import io.fabric8.kubernetes.client.KubernetesClient;
import io.fabric8.kubernetes.client.server.mock.EnableKubernetesMockClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The support bundle built from a cluster, the fabric8 mock server standing in for it.
 */
@EnableKubernetesMockClient(crud = true)
class SupportBundleCommandTest {

    /**
     * The fabric8 mock-client extension injects this static field with a client bound to the mock
     * server.
     */
    static KubernetesClient client;

    @TempDir
    Path dir;

    @BeforeEach
    void createPod() {
        // createOr updates the pod when it already exists instead of failing on the name, so every
        // test starts with pod web-0 present in namespace test.
        client.pods().inNamespace("test").resource(new PodBuilder().withNewMetadata().withName("web-0").endMetadata()
            .withNewSpec().addNewContainer().withName("app").withImage("app:1").endContainer().endSpec().build()).createOr(r -> r.update());
    }

    String run(String... args) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Both output streams write into the same buffer, so the assertions see errors and normal
        // output together. Stdin is empty, and the environment map and system properties are empty
        // too.
        CommandContext context = new CommandContext(dir, new PrintStream(out, true, StandardCharsets.UTF_8), new PrintStream(out, true, StandardCharsets.UTF_8),
            new ByteArrayInputStream(new byte[0]), Map.of(), new Properties());
        // The connection options go before the subcommand and its options, and they point the CLI
        // at the mock server's URL and namespace test.
        List<String> all = Stream.concat(Stream.of("--kube-url=" + client.getMasterUrl(), "--kube-ns=test", "--kube-token=t", "--kube-trust-certs"), Stream.of(args)).toList();
        int exitCode = context.runWith(() -> new AdminCliMain().parseAndExecute(all.toArray(new String[0])));
        // The captured output is the failure message, so a non-zero exit shows what the command
        // printed.
        assertEquals(0, exitCode, out.toString(StandardCharsets.UTF_8));
        return out.toString(StandardCharsets.UTF_8);
    }

    Path onlyBundle() throws Exception {
        try (Stream<Path> files = Files.list(dir)) {
            // A bundle name is support-bundle-test-, then an eight-digit group and a six-digit
            // group joined by a hyphen, then .zip. Other files in the directory are ignored.
            List<Path> bundles = files.filter(f -> f.getFileName().toString().matches("support-bundle-test-\\d{8}-\\d{6}\\.zip")).toList();
            // Exactly one bundle must exist, so both a missing bundle and a second one fail here.
            assertEquals(1, bundles.size(), bundles.toString());
            return bundles.get(0);
        }
    }

    @Test
    void buildsTheBundleLocallyWhenAskedToSkipTheOperator() throws Exception {
        String output = run("support-bundle", "--skip-operator", "-d", dir.toString());
        assertTrue(output.contains("Support bundle saved to "), output);
        try (ZipFile zip = new ZipFile(onlyBundle().toFile())) {
            String pods = new String(zip.getInputStream(zip.getEntry("kubernetes/pods.yaml")).readAllBytes(), StandardCharsets.UTF_8);
            // The pod name may be serialized quoted or unquoted in the YAML, so either form is
            // accepted.
            assertTrue(pods.contains("name: \"web-0\"") || pods.contains("name: web-0"), pods);
            String info = new String(zip.getInputStream(zip.getEntry("admin-cli/generation-info.txt")).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(info.contains("Namespace: test"), info);
            String log = new String(zip.getInputStream(zip.getEntry("support-bundle-generation.log")).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(log.contains("Capturing pods"), log);
        }
    }

    @Test
    void fallsBackToLocalGenerationWithoutTheOperatorService() throws Exception {
        String output = run("support-bundle", "-d", dir.toString(), "--fetch-logs-max-time=PT0S");
        // The mock server has no operator service, so the operator attempt fails first and the
        // command then builds the bundle locally.
        assertTrue(output.contains("Failed to generate support bundle using Operator") && output.contains("Falling back to local support bundle generation."), output);
        try (ZipFile zip = new ZipFile(onlyBundle().toFile())) {
            assertTrue(zip.stream().noneMatch(e -> e.getName().startsWith("logs/")));
        }
    }
}
