/*
 * Implements the database query subcommand. Picocli fills exclusive groups for the query source
 * and the output choice, plus the schema, psql options, quiet flag and a direct database URL.
 * execute builds a QueryInput, a QueryOutput and an optional URI, then passes them with the
 * schema, psql options and namespace to the Kubernetes client. It prints the output file path when
 * the result reports one. A missing query file or an unparsable URL ends the command with exit
 * code 1 before the client is called. DockerExamples supplies extra help lines through the
 * command's model transformer.
 */
package com.torronix.enterprise.admincli.database;

import com.torronix.annotations.Sensitive;
import com.torronix.enterprise.admincli.BaseKubernetesAdminCliCommand;
import com.torronix.enterprise.admincli.ExampleProvider;
import com.torronix.enterprise.cli.ExitException;
import com.torronix.enterprise.kubernetes.client.database.DatabaseQuery.QueryResult;
import com.torronix.enterprise.kubernetes.client.database.QueryInput;
import com.torronix.enterprise.kubernetes.client.database.QueryOutput;

import java.net.URI;
import java.nio.file.Path;

import picocli.CommandLine;

@CommandLine.Command(
    name = "query",
    description = "Execute queries against the Develocity database",
    modelTransformer = DatabaseQueryCommand.DockerExamples.class,
    footer = {
        "%n" +
            "@|bold Kubernetes cluster options:|@%n" +
            "      @|fg(yellow) --kube-ctx|@=<context>   The Kubernetes context name. Defaults to current context if one is selected.%n" +
            "      @|fg(yellow) --kube-ns|@=<namespace>  The namespace containing Develocity.%n" +
            "      @|fg(yellow) --kube-url|@=<url>       The Kubernetes API URL for the cluster.%n" +
            "      @|fg(yellow) --kube-token|@=<token>   The OAuth token to use.%n" +
            "      @|fg(yellow) --kube-trust-certs|@     Ignore certificate validation errors.",
        "",
        "@|bold JAR Examples:|@",
        "      ${COMMAND-FULL-NAME} " +
            "@|fg(yellow) --db-schema|@=build_cache " +
            "@|fg(yellow) --query|@='SELECT * FROM pg_settings'",
        "      ${COMMAND-FULL-NAME} " +
            "@|fg(yellow) --query-file|@=my_query.sql " +
            "@|fg(yellow) --output-file|@=my_output.txt " +
            "@|fg(yellow) --quiet|@ " +
            "@|fg(yellow) --psql-options|@='-t -A'",
        "      ${COMMAND-FULL-NAME} @|fg(yellow) --query-url=|@'https://git.io/JOLli'",
        "      PGPASSWORD=s3cr4t " +
            "${COMMAND-FULL-NAME} " +
            "@|fg(yellow) --query|@='SELECT version()' " +
            "@|fg(yellow) --db-url|@=postgresql://user@dbhost.mynetwork.com/gradle_enterprise"
    }
)
final class DatabaseQueryCommand extends BaseKubernetesAdminCliCommand {
    // Picocli arg groups are exclusive by default, so with multiplicity "1" exactly one of --query
    // or --query-file must be given and the other field stays null.
    private static class QueryOptions {
        @CommandLine.Option(names = "--query", paramLabel = "<sql>", description = "SQL query to be executed")
        @Sensitive
        private String query;

        @CommandLine.Option(names = "--query-file", paramLabel = "< file>", description = "Run the query contained in the provided file")
        @Sensitive
        private String queryFile;
    }

    @CommandLine.ArgGroup(multiplicity = "1", order = 1)
    QueryOptions queryOptions;

    // Also exclusive by default; with multiplicity "0..1" the outputOptions field is null when
    // neither option is given, and buildQueryOutput handles that case.
    private static class OutputOptions {
        @CommandLine.Option(names = "--no-output-file", paramLabel = "no-output-file", description = "Don't write the output to any file")
        private boolean noOutputFile;

        @CommandLine.Option(names = "--output-file", paramLabel = "< file>", description = "Write the output to the provided filename. Defaults to 'database_query_output_<timestamp>.txt'.")
        @Sensitive
        private String outputFile;
    }

    @Sensitive
    @CommandLine.ArgGroup(multiplicity = "0..1", order = 2)
    OutputOptions outputOptions;

    @Sensitive
    @CommandLine.Option(order = 3, names = "--db-schema", paramLabel = "<schema>", description = "Run this script against the provided schema. Defaults to 'build_scans'.")
    private String dbSchema;

    @Sensitive
    @CommandLine.Option(order = 4, names = "--psql-options", paramLabel = "<options>", description = "Options to pass to psql, e.g '-t -A'")
    private String psqlOptions;

    @CommandLine.Option(order = 5, names = "--quiet", description = "Don't print the output in the console")
    private boolean quiet;

    // Parsed by parseDbUrl; when it is absent the client receives a null URI.
    @Sensitive
    @CommandLine.Option(order = 6, names = "--db-url", paramLabel = "<url>", description = "Database URL to connect to if Develocity is down. Requires psql to be installed locally.")
    private String dbUrl;

    @Override
    protected void execute() {
        // Java evaluates the three arguments left to right, so a missing query file is reported
        // before an invalid --db-url.
        runQuery(buildQueryInput(), buildQueryOutput(), parseDbUrl()).outputFile()
                .ifPresent(path -> com.torronix.enterprise.cli.CliMessages.printOutputFile(console, path));
    }

    private QueryResult runQuery(QueryInput databaseQueryInput, QueryOutput databaseQueryOutput, @Sensitive URI databaseUri) {
        return getClient().query(databaseQueryInput, databaseQueryOutput, dbSchema, databaseUri, psqlOptions, kubeOptions.getNamespace());
    }

    private QueryInput buildQueryInput() {
        String queryFile = queryOptions.queryFile;
        // The existence check runs on the filesystem where the CLI itself runs. Inside a container
        // the message adds a hint about volume mappings.
        if (queryFile != null && !Path.of(queryFile).toFile().exists()) {
            throw ExitException.error(1, "ERROR: Provided query file '" + queryFile + "' doesn't exist."
                + (console.inContainer() ? " When using the Admin CLI with files, make sure your volume mappings are correctly set up. For more information, see the output of the command 'database query --help'."
                : ""));
        }

        // Both fields are passed through; the arg group ensures exactly one of them is non-null.
        return new QueryInput(queryOptions.query, queryOptions.queryFile);
    }

    private QueryOutput buildQueryOutput() {
        // noOutputFile false and a null outputFile are what QueryOutput receives when neither
        // output option was given.
        boolean noOutputFile = false;
        String outputFile = null;
        if (outputOptions != null) {
            noOutputFile = outputOptions.noOutputFile;
            outputFile = outputOptions.outputFile;
        }
        return new QueryOutput(quiet, noOutputFile, outputFile, kubeOptions.getContext());
    }

    @Sensitive
    private URI parseDbUrl() {
        if (dbUrl != null) {
            try {
                // URI.create throws IllegalArgumentException on a syntax error, for example a
                // value containing a space. That becomes an exit-code-1 error quoting the
                // argument.
                return URI.create(dbUrl);
            } catch (IllegalArgumentException e) {
                throw ExitException.error(1, String.format("ERROR: Argument provided to --db-url '%s' is not a valid URL.", dbUrl));
            }
        }
        return null;
    }

    // Used as the command's modelTransformer. The returned lines use picocli's @|...|@ markup like
    // the footer, and each "\\" Java literal yields a single backslash for shell line
    // continuation.
    static class DockerExamples extends ExampleProvider {
        @Override
        public String[] getExamples() {
            return new String[]{
                "",
                "@|bold Docker Examples:|@",
                "      docker run --rm -it --add-host host.docker.internal:host-gateway \\",
                "        gradle/develocityctl \\",
                "        @|fg(yellow) --kube-url|@ https://localhost:6443 \\",
                "        @|fg(yellow) --kube-trust-certs|@ \\",
                "        @|fg(yellow) --kube-token|@=\"$(kubectl get secret service-account-token-1234 -o jsonpath='{.data.token}' | base64 -d)\" \\",
                "        @|fg(yellow) --kube-ns|@ gradle-enterprise \\",
                "        database query @|fg(yellow) --query|@='SELECT version()'",
                "",
                "      echo 'SELECT version()' > /somewhere/query-file.sh && \\",
                "      docker run --rm -it \\",
                "        -v \"/somewhere/.kube/config:/kube-config:ro\" \\",
                "        -v \"/somewhere:/home:ro\" \\",
                "        gradle/develocityctl \\",
                "        database query @|fg(yellow) --query-file|@=/home/query-file.sql",
                "",
                "      docker run --rm -it \\",
                "        -v \"/somewhere:/home:rw\" \\",
                "        gradle/develocityctl \\",
                "        @|fg(yellow) --kube-token|@=\"$(cat kube-token.txt)\" \\",
                "        database query @|fg(yellow) --query|@='SELECT version()' @|fg(yellow) --output-file|@=/home/query-output.txt"
            };
        }
    }
}
