package com.torronix.enterprise.cli;

import com.torronix.nullability.Nullable;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import picocli.CommandLine;
import picocli.CommandLine.Command;
import picocli.CommandLine.Model.CommandSpec;
import picocli.CommandLine.Option;
import picocli.CommandLine.Spec;

/**
 * Parent class for all commands allowing to encapsulate common logic and configuration.
 * <p>
 * The commands do not use {@link System#in}, {@link System#out}, {@link System#err}, etc. directly, but the I/O
 * streams of the current {@link CommandContext}.
 * <p>
 * This base command class provides the access to the {@link Terminal} and file system interactions.
 */
@Command(
    synopsisHeading = "%n@|bold Usage:|@ ",
    optionListHeading = "%n@|bold Options:|@%n",
    commandListHeading = "%n@|bold Commands:|@%n",
    parameterListHeading = "%n@|bold Parameters:|@%n",
    descriptionHeading = "%n",
    synopsisSubcommandLabel = "COMMAND",
    usageHelpAutoWidth = true,
    usageHelpWidth = 120,
    sortOptions = false
)
public abstract class BaseCommand implements Callable<Object> {

    @Spec
    protected CommandSpec spec;

    @Option(names = {"--help", "-h"}, hidden = true, usageHelp = true)
    private boolean helpRequested;

    protected final Terminal terminal;
    protected final CommandContext context;

    /**
     * The context and terminal are fixed when the command object is built. A command created
     * inside CommandContext.runWith keeps that context; one created outside it gets the default
     * instance.
     */
    protected BaseCommand() {
        this.context = CommandContext.current();
        this.terminal = context.terminal;
    }

    /**
     * Entry-point into the command to be implemented by all subclasses. An {@link ExitException} thrown here is
     * handled in {@link #run()}.
     */
    protected abstract void execute() throws Exception;

    /**
     * Shows the usage if help was requested, otherwise executes the command. An {@link ExitException} thrown in
     * {@link #execute()} has its message printed as an error and its exit code returned.
     *
     * @return returns the exit code
     */
    public final Integer run() throws Exception {
        // A help request takes precedence over every other option, and execute() is skipped.
        if (helpRequested) {
            showUsage();
        } else {
            try {
                execute();
            } catch (ExitException e) {
                // ExitException.withExitCode carries no message, so in that case only the exit
                // code is passed back.
                if (e.getMessage() != null) {
                    terminal.printlnError(e.getMessage());
                }

                // Only ExitException is turned into an exit code here. Any other exception
                // propagates to picocli's exception handling.
                return e.exitCode;
            }
        }
        return 0;
    }

    /**
     * Main entry point using {picocli}. The parameters are parsed, errors are handled, and the command is executed.
     *
     * @param args arguments to be parsed and handled
     * @return returns the exit code that the application should use
     */
    public final int parseAndExecute(String... args) {
        var commandLine = new CommandLine(this);

        // the output streams could change, so the latest context is used
        var context = CommandContext.current();
        // Autoflush is on, so picocli's usage and error output appear at once, in the platform
        // default charset.
        commandLine.setOut(new PrintWriter(context.out, true, Charset.defaultCharset()));
        commandLine.setErr(new PrintWriter(context.err, true, Charset.defaultCharset()));

        commandLine.setColorScheme(terminal.colorScheme());
        // sortOptions = false keeps the option list in declaration order. This factory keeps the
        // synopsis in picocli's default order anyway.
        commandLine.setHelpFactory(DefaultSortHelp::new);

        return commandLine.execute(args);
    }

    /**
     * Parses and executes the command and throws {@link ExitException} if the command exits with a non-zero exit code.
     */
    public final void runOrThrow(String... args) {
        var result = parseAndExecute(args);
        // Any non-zero code is rethrown without a message, so an enclosing run() returns the code
        // and prints nothing more.
        if (result != 0) {
            throw ExitException.withExitCode(result);
        }
    }

    protected void showUsage() {
        spec.commandLine().usage(spec.commandLine().getOut());
    }

    /**
     * The given value is either a path to a file or a dash sign. When passing a dash sign as the value, we will be
     * reading from {@link Terminal#readAll}. If lineOnlyIfStdin is set to true, then {@link Terminal#readLineRaw}
     * will be used to only read one line from stdin instead of all of the content.
     */
    @Nullable
    protected String readTextOrStdin(String value, boolean lineOnlyIfStdin) throws IOException {
        // Only the exact value "-" means stdin. A file literally named "-" can be given as "./-".
        if (value.equals("-")) {
            if (lineOnlyIfStdin) {
                // Both readers return null when stdin is empty or at end of stream, so callers
                // must handle null.
                return terminal.readLineRaw();
            } else {
                return terminal.readAll();
            }
        }
        return readText(value);
    }

    @Nullable
    protected byte[] readBytesOrStdin(String value) throws IOException {
        if (value.equals("-")) {
            return terminal.readAllBytesFromInput();
        }
        return readBytes(value);
    }

    @Nullable
    protected String readText(String fileParam) throws IOException {
        var file = resolveExisting(fileParam);
        return Files.readString(file);
    }

    @Nullable
    protected byte[] readBytes(String fileParam) throws IOException {
        var file = resolveExisting(fileParam);
        return Files.readAllBytes(file);
    }

    protected Path resolveExisting(String fileParam) {
        // A relative path resolves against the context's workDir. An absolute path is used as
        // given.
        var file = resolvePath(fileParam);
        // Both failures exit with code 1, but each has its own message naming the path as the user
        // typed it.
        if (Files.exists(file)) {
            if (Files.isReadable(file)) {
                return file;
            } else {
                throw ExitException.error("Cannot read file: " + fileParam);
            }
        }

        throw ExitException.error("File does not exist: " + fileParam);
    }

    protected Path resolvePath(String fileParam) {
        return context.workDir.resolve(fileParam);
    }

    protected static String requireNonEmpty(@Nullable String string, String msg) {
        // A null string fails the same way as a failing predicate.
        return require(string, msg, s -> !s.isEmpty());
    }

    protected static String requireNotBlank(@Nullable String string, String msg) {
        // isBlank is tested before trim, so the trimmed result is never empty. For example, "  a "
        // becomes "a".
        return require(string, msg, s -> !s.isBlank()).trim();
    }

    protected static String require(@Nullable String string, String msg, Predicate<String> requirement) {
        if (string == null || !requirement.test(string)) {
            throw ExitException.error(msg);
        }
        return string;
    }


    protected void writeTextLine(String fileValue, String string) {
        // %n is the platform line separator, not always "\n".
        writeText(fileValue, String.format("%s%n", string));
    }

    protected void writeText(String fileValue, String string) {
        if (fileValue.equals("-")) {
            terminal.print(string);
        } else {
            try {
                // CREATE is not among the options, so prepareOutputFile must already have created
                // the file. Existing longer content is truncated.
                Files.writeString(prepareOutputFile(fileValue), string, StandardOpenOption.TRUNCATE_EXISTING,
                        StandardOpenOption.WRITE);
            } catch (IOException ignored) {
                throw ExitException.error("Could not write to file: " + fileValue);
            }
        }
    }

    protected void writeBytes(String fileValue, byte[] bytes) {
        if (fileValue.equals("-")) {
            try {
                // "-" sends raw bytes to the terminal's out stream with no charset conversion.
                terminal.out().write(bytes);
            } catch (IOException ignored) {
                throw ExitException.error("Could not write bytes to console");
            }
        } else {
            try {
                Files.write(prepareOutputFile(fileValue), bytes, StandardOpenOption.TRUNCATE_EXISTING,
                        StandardOpenOption.WRITE);
            } catch (IOException ignored) {
                throw ExitException.error("Could not write to file: " + fileValue);
            }
        }
    }

    private Path prepareOutputFile(String fileValue) {
        var file = resolvePath(fileValue);
        if (!Files.exists(file)) {
            try {
                // createDirectories does nothing when the parent directories already exist.
                Files.createDirectories(file.getParent());
                Files.createFile(file);
            } catch (IOException ignored) {
                throw ExitException.error("Could not create file: " + fileValue);
            }
        }

        // Files that already existed are checked as well, so a read-only target fails before any
        // write is attempted.
        if (!Files.isWritable(file)) {
            throw ExitException.error("Could not write to file: " + fileValue);
        }

        return file;
    }

    @Override
    public Object call() throws Exception {
        // picocli calls this method, so the value returned by run() becomes the process exit code.
        return run();
    }
}
