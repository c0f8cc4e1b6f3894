package com.torronix.enterprise.cli;

import com.torronix.nullability.Nullable;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BiFunction;

/**
 * A {@link BaseCommand} with the file helpers ({@link #io}) and the console ({@link #console}) the
 * admin CLI commands use. A file value of "-" means STDIN or STDOUT, as in {@link BaseCommand}.
 */
public abstract class BaseEnterpriseCliCommand extends BaseCommand {

    protected final FileIo io = new FileIo();

    protected final Console console = new Console(terminal);

    public final class FileIo {

        /**
         * Reads a single value: the whole file, or one line of STDIN, without its line break.
         */
        @Nullable
        public String readFile(String file) throws IOException {
            String text = readTextOrStdin(file, true);
            return text == null ? null : text.replaceFirst("\\R\\z", "");
        }

        /**
         * Reads the whole file, or all of STDIN, as it is.
         */
        @Nullable
        public String readInput(String file) throws IOException {
            return readTextOrStdin(file, false);
        }

        public void writeFile(String file, String value) {
            writeTextLine(file, value);
        }

        public void writeOutput(String file, String text) {
            writeText(file, text);
        }

        public void write(String file, String text) {
            writeText(file, text);
        }

        public String requireNonEmpty(@Nullable String value, String message) {
            return BaseCommand.requireNonEmpty(value, message);
        }

        public String requireValue(@Nullable String value, String message) {
            return BaseCommand.requireNonEmpty(value, message);
        }

        /**
         * Checks that the value goes through the given function with the salt, and returns the
         * value itself.
         */
        public <S> String transform(String value, S salt, BiFunction<String, S, ?> function) {
            if (function.apply(value, salt) == null) {
                throw ExitException.error("The value could not be processed.");
            }
            return value;
        }

        /**
         * Checks that a file the command wrote is in place.
         */
        public void handleOutputFile(Path file) {
            if (!Files.isRegularFile(file)) {
                throw ExitException.error("Could not write to file: " + file);
            }
        }
    }

    /**
     * The console of a command. The static methods use the terminal of the current {@link CommandContext}.
     */
    public static final class Console {
        private final Terminal terminal;

        public Console(Terminal terminal) {
            this.terminal = terminal;
        }

        /**
         * Prints a message line on STDERR.
         */
        public static void print(String message) {
            CommandContext.current().terminal.printlnError(message);
        }

        @Nullable
        public static String prompt(String prompt) {
            return CommandContext.current().terminal.readLineAfterPrompt(prompt);
        }

        @Nullable
        public static String promptHidden(String prompt) {
            return CommandContext.current().terminal.readLineWithPrompt(prompt);
        }

        public void println(String message) {
            terminal.println(message);
        }

        public void printProgress(String message) {
            terminal.printlnWithTimestamp(message);
        }

        public void printError(String message) {
            terminal.printlnError(message);
        }

        public PrintStream out() {
            return terminal.out();
        }

        public PrintStream err() {
            return terminal.err();
        }

        /**
         * Whether the CLI runs inside a container.
         */
        public boolean inContainer() {
            return Files.exists(Path.of("/.dockerenv"));
        }
    }
}
