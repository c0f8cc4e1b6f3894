/*
 * createPreActions plans one YAML file per resource kind of the namespace and one log file per
 * container, and createPostActions plans one file describing the generation's settings. action()
 * wraps each writer lambda into a SupportAction with a bundle path and a progress description. The
 * resource and log lambdas call the cluster only when the action is written, but the pod list for
 * the log actions is fetched while planning.
 */
package com.torronix.develocity.kubernetes.client.supportbundle;

import com.torronix.develocity.kubernetes.client.supportbundle.action.SupportAction;
import com.torronix.develocity.kubernetes.client.supportbundle.progress.ProgressObserver;

import io.fabric8.kubernetes.api.model.Container;
import io.fabric8.kubernetes.api.model.Pod;
import io.fabric8.kubernetes.client.KubernetesClient;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * The actions of a support bundle built by the admin CLI. The pre actions capture what the operator
 * would otherwise capture: the resources of the installation's namespace and the container logs.
 * The post actions add what only the CLI knows: how the bundle was generated.
 */
public final class SupportActionFactory {

    public ActionSet createPreActions(SupportBundleGenerationContext context) {
        KubernetesClient client = context.client();
        String ns = context.namespace();
        List<SupportAction> actions = new ArrayList<>();
        // Each list is fetched and rendered by the client's YAML serializer only when its action
        // writes, so the file shows the cluster at that moment.
        actions.add(resources(client, "kubernetes/pods.yaml", "pods", () -> client.pods().inNamespace(ns).list()));
        actions.add(resources(client, "kubernetes/services.yaml", "services", () -> client.services().inNamespace(ns).list()));
        actions.add(resources(client, "kubernetes/deployments.yaml", "deployments", () -> client.apps().deployments().inNamespace(ns).list()));
        actions.add(resources(client, "kubernetes/statefulsets.yaml", "stateful sets", () -> client.apps().statefulSets().inNamespace(ns).list()));
        actions.add(resources(client, "kubernetes/events.yaml", "events", () -> client.v1().events().inNamespace(ns).list()));
        // A zero or negative --fetch-logs-max-time plans no log actions at all.
        if (!context.fetchLogsMaxTime().isNegative() && !context.fetchLogsMaxTime().isZero()) {
            // Logs are collected until --fetch-logs-max-time has passed; later containers are skipped.
            Instant deadline = Instant.now().plus(context.fetchLogsMaxTime());
            // The pods are listed once, here, while planning, so a pod started after this point
            // gets no log action.
            for (Pod pod : client.pods().inNamespace(ns).list().getItems()) {
                String podName = pod.getMetadata().getName();
                for (Container container : pod.getSpec().getContainers()) {
                    actions.add(action("logs/" + podName + "/" + container.getName() + ".log", "logs of " + podName + "/" + container.getName(), (ctx, out) -> {
                        // The deadline was fixed when planning, so the time taken by all earlier
                        // actions counts against it. A late container keeps its entry in the
                        // bundle, only empty, and the skip is noted in the generation log.
                        if (Instant.now().isAfter(deadline)) {
                            ctx.info("Skipped: the time allowed for collecting logs has passed");
                            return;
                        }
                        var log = client.pods().inNamespace(ns).withName(podName).inContainer(container.getName());
                        // Both branches request timestamped lines, which linesUntil needs, and
                        // keep at most the last maxLogLinesPerContainer lines (100,000 by
                        // default). sinceTime, when given, is sent as an ISO-8601 instant.
                        String text = context.sinceTime().isPresent()
                            ? log.usingTimestamps().sinceTime(context.sinceTime().get().toString()).tailingLines(context.settings().maxLogLinesPerContainer()).getLog()
                            : log.usingTimestamps().tailingLines(context.settings().maxLogLinesPerContainer()).getLog();
                        // A missing untilTime becomes null, so linesUntil keeps every line and
                        // only strips its timestamp.
                        out.write(linesUntil(text, context.untilTime().orElse(null)).getBytes(StandardCharsets.UTF_8));
                    }));
                }
            }
        }
        return new ActionSet(actions);
    }

    public ActionSet createPostActions(SupportBundleGenerationContext context) {
        // The empty last element of the join leaves a line separator after the final line. An
        // absent since time prints "default" and an absent until time prints "now".
        return new ActionSet(List.of(action("admin-cli/generation-info.txt", "generation details", (ctx, out) ->
            out.write(String.join(System.lineSeparator(),
                "Generated at: " + Instant.now(),
                "Execution environment: " + context.executionEnvironment(),
                "Namespace: " + context.namespace(),
                "Installation host test file exists: " + context.installationHostTestFileExists(),
                "Since: " + context.sinceTime().map(Instant::toString).orElse("default"),
                "Until: " + context.untilTime().map(Instant::toString).orElse("now"),
                "Fetch logs max time: " + context.fetchLogsMaxTime(),
                "Fetch metrics max time: " + context.fetchMetricsMaxTime(),
                "Include proxy access log: " + context.includeProxyAccessLog(),
                "Include build insight metrics: " + context.includeBuildInsightMetrics(),
                "").getBytes(StandardCharsets.UTF_8)))));
    }

    private static SupportAction resources(KubernetesClient client, String path, String what, Supplier<Object> list) {
        return action(path, what, (ctx, out) -> out.write(client.getKubernetesSerialization().asYaml(list.get()).getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Drops lines whose leading timestamp is after until, and strips the timestamp from the rest.
     * For example, with until at 10:00, a line stamped 10:05 is dropped, while "<09:59 instant>
     * started" becomes "started". A line with no space, with a leading space, or whose first word
     * is not an instant is kept whole. Each kept line ends with "\n".
     */
    private static String linesUntil(String text, Instant until) {
        if (text.isEmpty()) {
            return text;
        }
        StringBuilder kept = new StringBuilder();
        for (String line : text.split("\n")) {
            int space = line.indexOf(' ');
            if (space > 0) {
                try {
                    if (until != null && Instant.parse(line.substring(0, space)).isAfter(until)) {
                        continue;
                    }
                    line = line.substring(space + 1);
                } catch (DateTimeParseException e) {
                    // not a timestamp: keep the line as it is
                }
            }
            kept.append(line).append('\n');
        }
        return kept.toString();
    }

    /**
     * Lets the factories write with lambdas that throw any checked exception, which writeTo passes
     * on.
     */
    private interface Writer {
        void write(SupportActionExecutionContext context, OutputStream out) throws Exception;
    }

    /**
     * The path becomes the zip entry name, and progress is reported as "Capturing <description>",
     * for example "Capturing pods".
     */
    private static SupportAction action(String path, String description, Writer writer) {
        return new SupportAction() {
            @Override
            public String outputPath() {
                return path;
            }

            @Override
            public void writeTo(SupportActionExecutionContext context, OutputStream out) throws Exception {
                writer.write(context, out);
            }

            @Override
            public void reportProgress(ProgressObserver observer) {
                observer.actionDescription("Capturing " + description);
            }
        };
    }
}
