package com.torronix.enterprise.cli;

import static picocli.CommandLine.Help.Ansi.Style.fg_red;
import static picocli.CommandLine.Help.Ansi.Style.fg_yellow;
import static picocli.CommandLine.Help.Ansi.Style.italic;

import com.torronix.nullability.Nullable;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Console;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.time.Clock;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.stream.Collectors;

import picocli.CommandLine.Help;
import picocli.CommandLine.Help.ColorScheme;

/**
 * Terminal wrapping the given input, output and error streams.
 */
public final class Terminal {
    /**
     * With Ansi.AUTO, colors are emitted only when picocli detects an ANSI-capable terminal. The
     * scheme is shared by all instances.
     */
    private static final ColorScheme colorScheme = new ColorScheme.Builder(Help.Ansi.AUTO)
        .commands()
        .options(fg_yellow)
        .parameters(fg_yellow)
        .optionParams(italic)
        .errors(fg_red)
        .stackTraces(italic)
        .build();

    private final PrintStream out;
    private final PrintStream err;

    private final Clock clock;

    @Nullable
    private final Console console;

    private final BufferedReader reader;
    private final InputStream input;

    public Terminal(InputStream in, PrintStream out, PrintStream err) {
        this(in, out, err, Clock.systemUTC());
    }

    public Terminal(InputStream in, PrintStream out, PrintStream err, Clock clock) {
        // input and reader each buffer the same stream independently. Bytes one has buffered are
        // not seen by the other, so read stdin through only one of them per command.
        this.input = new BufferedInputStream(in);
        this.reader = new BufferedReader(new InputStreamReader(in, Charset.defaultCharset()));
        this.out = out;
        this.err = err;
        this.clock = clock;
        // System.console() depends on the real process streams, not the streams passed in. It is
        // null when stdin or stdout is redirected.
        this.console = System.console();
    }

    public Help.ColorScheme colorScheme() {
        return colorScheme;
    }

    public PrintStream out() {
        return out;
    }

    public PrintStream err() {
        return err;
    }

    /**
     * Prints the message without line break.
     *
     * @param message a text message
     */
    public void printError(String message) {
        // Every print flushes, so error and normal output interleave in call order.
        err.print(colorScheme.apply(message, colorScheme.errorStyles()));
        err.flush();
    }

    /**
     * Prints the message on one line.
     *
     * @param message a text message
     */
    public void printlnError(String message) {
        err.println(colorScheme.apply(message, colorScheme.errorStyles()));
        err.flush();
    }

    /**
     * Prints the message on one line prepending with a timestamp when it has been called.
     *
     * @param message a text message
     */
    public void printErrorWithTimestamp(String message) {
        err.println(colorScheme.apply(timestamp() + " - " + message, colorScheme.errorStyles()));
        err.flush();
    }

    public void printErrorLines(String... messages) {
        // The lines are joined with the platform separator and then styled as one block.
        var messagesConcatedViaNewLine = Arrays.stream(messages).collect(Collectors.joining(System.lineSeparator()));
        err.println(colorScheme.apply(messagesConcatedViaNewLine, colorScheme.errorStyles()));
        err.flush();
    }

    public void printStackTrace(Throwable t) {
        err.println(colorScheme.richStackTraceString(t));
        err.flush();
    }

    public void print(String message) {
        out.print(message);
        out.flush();
    }

    public void println(String message) {
        out.println(message);
        out.flush();
    }

    public void printlnWithTimestamp(String message) {
        out.println(timestamp() + " - " + message);
        out.flush();
    }

    private String timestamp() {
        // This gives ISO-8601 UTC with a space instead of 'T' and a trailing 'Z'. The fraction is
        // omitted when the milliseconds are zero.
        return Instant.now(clock).truncatedTo(ChronoUnit.MILLIS).toString().replace('T', ' ');
    }

    public void printlnLines(String... messages) {
        out.println(String.join(System.lineSeparator(), messages));
        out.flush();
    }

    /**
     * Reads single line defined as a sequence of characters ending with EOL (\r, \n, \n\r) or EOF.
     * When a system console is available, the input is not echoed.
     *
     * @param prompt the prompt text to display to the user before reading the line
     * @return value of the read-line or null if the end of the stream has been reached
     */
    @Nullable
    public String readLineWithPrompt(String prompt) {
        // With a console, input goes through readPassword and is not echoed. Without one, it is
        // echoed, and the prompt goes to out.
        if (console == null) {
            // let's have a fallback for /dev/null or when the stdin/stdout is being piped
            return readLineFallback(prompt);
        } else {
            return readPassword(console, prompt);
        }
    }

    /**
     * Prints the prompt and reads a single line.
     *
     * @param prompt the prompt text to display to the user before reading the line
     * @return value of the read-line or <tt>null</tt> if the end of the stream has been reached
     */
    @Nullable
    public String readLineAfterPrompt(String prompt){
        print(prompt);
        try {
            return reader.readLine();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Nullable
    private String readLineFallback(String prompt) {
        print(prompt);
        return readLineRaw();
    }

    @Nullable
    private static String readPassword(Console systemConsole, String prompt) {
        // readPassword treats the prompt as a format string. Escaping turns "50%" into "50%%", so
        // it prints literally.
        var value = systemConsole.readPassword(escapePercent(prompt));
        // The console returns null at end of stream.
        if (value == null) {
            return null;
        }
        return new String(value);
    }

    private static String escapePercent(String message) {
        return message.replace("%", "%%");
    }

    /**
     * Reads all characters from the input stream
     * @return the value of the entire stream or null if nothing present for stdin
     */
    @Nullable
    public String readAll() {
        var builder = new StringBuilder();
        var buffer = new char[4096];
        try {
            var read = reader.read(buffer);
            while (read != -1) {
                builder.append(buffer, 0, read);
                read = reader.read(buffer);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }

        // An empty stream yields null, not "".
        if (builder.length() == 0) {
            return null;
        }

        return builder.toString();
    }

    /**
     * Reads all bytes from the input stream
     * @return the value of the entire stream or null if nothing present
     */
    @Nullable
    public byte[] readAllBytesFromInput() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        byte[] buffer = new byte[32 * 1024];

        int bytesRead;
        // read blocks until it gets at least one byte, or returns -1 at end of stream, which ends
        // the loop.
        while ((bytesRead = input.read(buffer)) > 0) {
            baos.write(buffer, 0, bytesRead);
        }

        byte[] bytes = baos.toByteArray();
        // Empty input yields null, matching readAll.
        return (bytes.length == 0) ? null : bytes;
    }

    /**
     * Reads single line defined as a sequence of characters ending with EOL (\r, \n, \n\r) or EOF.
     */
    @Nullable
    public String readLineRaw() {
        try {
            // The line terminator is stripped. The method returns null at end of stream.
            return reader.readLine();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static Terminal system() {
        return new Terminal(System.in, System.out, System.err);
    }
}
