/*
 * Turns either an environment variable value or a properties file into an AccessKeyRegistry,
 * wrapped in a LoadResult that holds either a registry or a failure. load picks the source, and
 * the private helpers hand the text to AccessKeyParser. Any parse or read error becomes a
 * LoadFailure, which callers can turn into an exception with toException.
 */
package com.torronix.enterprise.agent.access;

import com.torronix.nullability.Nullable;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public final class AccessKeyLoader {

    public static final String ENV_VAR_NAME = "GRADLE_ENTERPRISE_ACCESS_KEY";

    public static final String KEYS_FILE_NAME = "keys.properties";

    /**
     * Whether failure is null decides which variant this is. getFailure and getRegistry throw
     * IllegalStateException when called on the other variant, so check isFailure first.
     */
    public static class LoadResult {

        private final LoadFailure failure;
        private final AccessKeyRegistry registry;

        private LoadResult(LoadFailure failure, AccessKeyRegistry registry) {
            this.failure = failure;
            this.registry = registry;
        }

        public static LoadResult ofRegistry(AccessKeyRegistry accessKeyRegistry) {
            return new LoadResult(null, accessKeyRegistry);
        }

        public static LoadResult ofFailure(LoadFailure failure) {
            return new LoadResult(failure, null);
        }

        public boolean isFailure() {
            return failure != null;
        }

        public LoadFailure getFailure() {
            if (!isFailure()) {
                throw new IllegalStateException();
            }
            return failure;
        }

        public AccessKeyRegistry getRegistry() {
            if (isFailure()) {
                throw new IllegalStateException();
            }
            return registry;
        }

        public static class LoadFailure {

            /**
             * True only for parse errors of the environment value; read errors always carry false.
             */
            public final boolean fromEnv;

            @Nullable
            public final String parseError;

            @Nullable
            public final IOException ioException;

            private LoadFailure(boolean fromEnv, @Nullable String parseError, @Nullable IOException ioException) {
                this.fromEnv = fromEnv;
                this.parseError = parseError;
                this.ioException = ioException;
            }

            public static LoadFailure ofParseError(boolean fromEnv, String parseError) {
                return new LoadFailure(fromEnv, parseError, null);
            }

            public static LoadFailure ofIoError(IOException ioException) {
                return new LoadFailure(false, null, ioException);
            }

            /**
             * Read errors win over parse errors, and then fromEnv picks between naming the
             * variable and naming the file path. For example, a parse failure with fromEnv true
             * and envVarName set to ENV_VAR_NAME yields a message about that environment variable.
             */
            public RuntimeException toException(String envVarName, File file) {
                if (ioException != null) {
                    return new RuntimeException("Failed to read Gradle Enterprise access key file: " + file.getAbsolutePath(), ioException);
                } else if (fromEnv) {
                    return new RuntimeException("Failed to parse " + envVarName + " environment variable: " + parseError + ".");
                } else {
                    return new RuntimeException("Failed to parse " + file.getAbsolutePath() + ": " + parseError + ".");
                }
            }

        }

    }

    /**
     * A non-null environment value wins, and the file is not consulted at all. With no value and
     * no file, the result is a success with an empty registry, not a failure.
     */
    public static LoadResult load(String envVarValue, File file) {
        if (envVarValue == null) {
            if (file.exists()) {
                return loadFromFile(file);
            } else {
                return LoadResult.ofRegistry(AccessKeyRegistry.EMPTY);
            }
        } else {
            return loadFromEnvVar(envVarValue);
        }
    }

    private static LoadResult loadFromEnvVar(String envVarValue) {
        AccessKeyParser.ParseResult parseResult = AccessKeyParser.parse(envVarValue);

        if (parseResult.isFailure()) {
            return LoadResult.ofFailure(LoadResult.LoadFailure.ofParseError(
                    true,
                    parseResult.getError()
            ));
        } else {
            return LoadResult.ofRegistry(parseResult.getRegistry());
        }
    }

    private static LoadResult loadFromFile(File file) {
        // The try-with-resources closes the reader on every path. An IOException from opening, for
        // example when the file vanished after load checked it, or from closing becomes an I/O
        // failure.
        try (FileReader reader = new FileReader(file)) {
            AccessKeyParser.ParseResult parseResult = AccessKeyParser.parse(reader);
            if (parseResult.isFailure()) {
                return LoadResult.ofFailure(LoadResult.LoadFailure.ofParseError(
                        false,
                        parseResult.getError()
                ));
            } else {
                return LoadResult.ofRegistry(parseResult.getRegistry());
            }
        } catch (IOException e) {
            return LoadResult.ofFailure(LoadResult.LoadFailure.ofIoError(e));
        }
    }

}
