/*
 * Holds a failed publication in one of two shapes made by its factories: a URL with the server's
 * answer, or an exception. format writes either as text, heading it with the tool version, for the
 * error actions to receive.
 */
package com.torronix.scan.plugin.internal.publish;

import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.scan.plugin.internal.sanitize.StacktraceSanitizer;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;

/**
 * A failed publication as the error actions receive it: the server's answer at an address, or the
 * exception (its stack trace sanitized), told in one text.
 */
public final class PublishFailure {

    private final StacktraceSanitizer stacktraceSanitizer;
    private final BuildAgentToolVersion buildAgentToolVersion;
    private final URL url;
    private final Object response;
    private final Exception exception;

    private PublishFailure(StacktraceSanitizer stacktraceSanitizer, BuildAgentToolVersion buildAgentToolVersion, URL url, Object response, Exception exception) {
        this.stacktraceSanitizer = stacktraceSanitizer;
        this.buildAgentToolVersion = buildAgentToolVersion;
        this.url = url;
        this.response = response;
        this.exception = exception;
    }

    /**
     * Leaves exception null, which format uses to choose the answer branch.
     */
    static PublishFailure of(StacktraceSanitizer stacktraceSanitizer, BuildAgentToolVersion buildAgentToolVersion, URL url, Object response) {
        return new PublishFailure(stacktraceSanitizer, buildAgentToolVersion, url, response, null);
    }

    static PublishFailure of(StacktraceSanitizer stacktraceSanitizer, BuildAgentToolVersion buildAgentToolVersion, Exception exception) {
        return new PublishFailure(stacktraceSanitizer, buildAgentToolVersion, null, null, exception);
    }

    public String format() throws IOException {
        StringWriter text = new StringWriter();
        try (PrintWriter out = new PrintWriter(text)) {
            out.print("Publishing build scan failed (" + buildAgentToolVersion + ")");
            // The answer is joined by string concatenation, so a null response appears as "null".
            if (exception == null) {
                out.println(": " + url + " answered: " + response);
            } else {
                out.println(":");
                // The exception is passed through the sanitizer before its stack trace is printed,
                // so the text holds the sanitized trace rather than the raw one.
                stacktraceSanitizer.deepSanitize(exception).printStackTrace(out);
            }
        }
        // The PrintWriter is closed at the end of the try block, before the text is read, so
        // everything printed is included.
        return text.toString();
    }
}
