/*
 * Runs SQL through psql and returns its exit code and captured output. query builds the psql
 * arguments and puts a search_path statement before the user's SQL. It then calls runLocally when
 * a database URI is given and runInCluster otherwise; each returns a Result holding the exit code
 * and the combined stdout and stderr. query echoes that output to the console and writes it to a
 * file, and only then turns a non-zero exit code into an ExitException, so the output of a failed
 * query is still shown and saved. checkIndexes reuses runInCluster with fixed SQL and returns the
 * exit code instead of throwing.
 */
package com.torronix.enterprise.kubernetes.client.database;

import com.torronix.enterprise.cli.BaseEnterpriseCliCommand.Console;
import com.torronix.enterprise.cli.ExitException;
import com.torronix.nullability.Nullable;

import io.fabric8.kubernetes.api.model.Pod;
import io.fabric8.kubernetes.client.KubernetesClient;
import io.fabric8.kubernetes.client.dsl.ExecWatch;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * Runs SQL with psql against the database: locally against --db-url, or in the database
 * pod of the cluster. The schema is set through the psql variable "schema".
 */
public final class DatabaseQuery {

    /**
     * Becomes the value of the psql variable "schema" when the caller passes a null schema.
     */
    static final String DEFAULT_SCHEMA = "build_scans";
    /**
     * runInCluster takes the first pod whose label with this key has the value
     * DATABASE_POD_LABEL_VALUE.
     */
    static final String DATABASE_POD_LABEL = "app.kubernetes.io/component";
    static final String DATABASE_POD_LABEL_VALUE = "database";
    static final String DATABASE_NAME = "gradle_enterprise";

    /**
     * Creates the amcheck extension if it is absent, then runs bt_index_check on each ready and
     * valid B-tree index that is not temporary (relpersistence 't') and lies outside pg_catalog
     * and information_schema; bt_index_check raises an error when it finds a problem.
     */
    static final String CHECK_INDEXES_SQL = String.join("\n",
        "CREATE EXTENSION IF NOT EXISTS amcheck;",
        "SELECT n.nspname AS schema, c.relname AS index, bt_index_check(c.oid)",
        "FROM pg_index i JOIN pg_class c ON c.oid = i.indexrelid JOIN pg_namespace n ON n.oid = c.relnamespace",
        "JOIN pg_am a ON a.oid = c.relam",
        "WHERE a.amname = 'btree' AND c.relpersistence <> 't' AND i.indisready AND i.indisvalid",
        "AND n.nspname NOT IN ('pg_catalog', 'information_schema');");

    /**
     * A supplier, so a cluster client is fetched only when runInCluster runs; a local query never
     * calls it.
     */
    private final Supplier<KubernetesClient> client;
    private final Console console;

    public DatabaseQuery(Supplier<KubernetesClient> client, Console console) {
        this.client = client;
        this.console = console;
    }

    public record QueryResult(int exitCode, Optional<Path> outputFile) {
    }

    public QueryResult query(QueryInput input, QueryOutput output, @Nullable String schema, @Nullable URI databaseUri,
                             @Nullable String psqlOptions, @Nullable String namespace) {
        // :"schema" is psql's quoted-identifier interpolation of the -v variable set on the next
        // line, so the search path is set before any of the user's statements run.
        String sql = "SET search_path TO :\"schema\";\n" + readSql(input);
        // ON_ERROR_STOP=1 makes psql stop at the first failing statement and exit non-zero, which
        // is what turns a failed query into an ExitException below; --quiet suppresses psql's
        // informational messages.
        List<String> arguments = new ArrayList<>(List.of("--quiet", "-v", "ON_ERROR_STOP=1", "-v", "schema=" + (schema == null ? DEFAULT_SCHEMA : schema)));
        if (psqlOptions != null && !psqlOptions.isBlank()) {
            // Extra options are split on runs of whitespace, so "-x  --csv" becomes "-x" and
            // "--csv"; no quoting is understood, so a value with spaces becomes several arguments.
            arguments.addAll(Arrays.asList(psqlOptions.trim().split("\\s+")));
        }
        Result result = databaseUri == null
            ? runInCluster(namespace, arguments, sql)
            : runLocally(databaseUri, arguments, sql);

        if (!output.quiet()) {
            console.out().print(result.output);
            console.out().flush();
        }
        Optional<Path> outputFile = Optional.empty();
        if (!output.noOutputFile()) {
            // Without an explicit name, the file is database_query_output_ followed by the local
            // time in yyyyMMdd_HHmmss form and .txt. A relative name resolves against the working
            // directory.
            Path file = Path.of(output.outputFile() != null ? output.outputFile()
                : "database_query_output_" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss")) + ".txt");
            try {
                Files.writeString(file, result.output);
            } catch (IOException e) {
                throw ExitException.error("Could not write to file: " + file);
            }
            outputFile = Optional.of(file);
        }
        if (result.exitCode != 0) {
            // psql's own exit code is passed to ExitException.error together with the message.
            throw ExitException.error(result.exitCode, "ERROR: The query failed (psql exit code " + result.exitCode + ").");
        }
        return new QueryResult(result.exitCode, outputFile);
    }

    /**
     * Checks the B-tree indexes of the database in the cluster with amcheck, and gives psql's exit code.
     */
    public int checkIndexes(@Nullable String kubeContext, @Nullable String namespace) {
        // Unlike query, this run has no --quiet and no schema variable, because the SQL names each
        // schema itself; ON_ERROR_STOP ends the run at the first index check that raises an error.
        Result result = runInCluster(namespace, List.of("-v", "ON_ERROR_STOP=1"), CHECK_INDEXES_SQL);
        console.out().print(result.output);
        console.out().flush();
        return result.exitCode;
    }

    private static String readSql(QueryInput input) {
        // A non-null inline query takes precedence over queryFile.
        if (input.query() != null) {
            return input.query();
        }
        try {
            return Files.readString(Path.of(input.queryFile()));
        } catch (IOException e) {
            throw ExitException.error("ERROR: Could not read query file '" + input.queryFile() + "'.");
        }
    }

    private record Result(int exitCode, String output) {
    }

    private static Result runLocally(URI databaseUri, List<String> arguments, String sql) {
        List<String> command = new ArrayList<>(List.of("psql", "--dbname=" + databaseUri));
        command.addAll(arguments);
        Process process;
        try {
            // redirectErrorStream merges stderr into stdout, so a single read captures both
            // streams in the order psql wrote them and the child never blocks on an unread stderr
            // pipe.
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
        } catch (IOException e) {
            throw ExitException.error("ERROR: Could not run psql. Make sure psql is installed locally.");
        }
        // Closing stdin at the end of this block signals end of input, which makes psql exit after
        // the last statement.
        try (OutputStream stdin = process.getOutputStream()) {
            stdin.write(sql.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
            // psql ended before reading all input; its output tells why
        }
        try {
            // All output is read before waitFor; waiting first could stall for good once psql
            // filled the pipe buffer.
            String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            return new Result(process.waitFor(), out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw ExitException.error("Interrupted");
        }
    }

    private Result runInCluster(@Nullable String namespace, List<String> arguments, String sql) {
        KubernetesClient kubernetesClient = client.get();
        // A null namespace falls back to the namespace configured in the cluster client.
        String ns = namespace != null ? namespace : kubernetesClient.getNamespace();
        // Only the first matching pod is used; when no pod matches, the command ends with an error
        // naming the namespace.
        Pod pod = kubernetesClient.pods().inNamespace(ns).withLabel(DATABASE_POD_LABEL, DATABASE_POD_LABEL_VALUE).list().getItems()
            .stream().findFirst()
            .orElseThrow(() -> ExitException.error("ERROR: No database pod found in namespace '" + ns + "'."));
        // Connects as user postgres to the database DATABASE_NAME inside the pod.
        List<String> command = new ArrayList<>(List.of("psql", "-U", "postgres", "-d", DATABASE_NAME));
        command.addAll(arguments);
        // stdout and stderr of the exec both write into this one buffer, matching the merged
        // output of runLocally.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ExecWatch watch = kubernetesClient.pods().inNamespace(ns).withName(pod.getMetadata().getName())
            .redirectingInput().writingOutput(out).writingError(out).exec(command.toArray(new String[0]))) {
            // the exec protocol (v4) cannot end stdin, so psql is told to quit after the SQL
            watch.getInput().write((sql + "\n\\q\n").getBytes(StandardCharsets.UTF_8));
            watch.getInput().close();
            // Waits at most one hour; a timeout shows up as a TimeoutException, which the catch
            // below wraps in an IllegalStateException naming the pod.
            int exitCode = watch.exitCode().get(1, TimeUnit.HOURS);
            return new Result(exitCode, out.toString(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException("Running psql in pod " + pod.getMetadata().getName() + " failed", e);
        }
    }
}
