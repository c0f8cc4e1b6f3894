/*
 * Rebuilds an exception from the text of a printed Java stack trace. parse splits the text into
 * lines and hands them to a ParserState, which reads a header line for the class name and message,
 * then frames, omitted-frame counts and continuation message lines, and builds a
 * PlaceholderException. A "Caused by:" line pushes its exception text back onto the shared
 * PeekingIterator and starts a nested ParserState on the same lines, whose result becomes the
 * cause. A "Suppressed:" line ends the current state's loop. When a bad line stops parsing, the
 * partial exception is still built and becomes the cause of the InvalidStacktrace that parse
 * throws.
 */
package com.torronix.junit.xml.streaming.parser;

import com.torronix.enterprise.java.Preconditions;
import com.torronix.nullability.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StacktraceParser {

    /**
     * Possessive, so an identifier never gives characters back; '$' is an identifier part, so
     * Outer$Inner is one class name.
     */
    private static final String IDENTIFIER_REGEX = "\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*+";
    private static final String PACKAGE_NAME_GROUP = "packageName";
    private static final String CLASS_NAME_GROUP = "className";
    private static final String FQCN_GROUP = "fqcn";
    private static final String METHOD_NAME_GROUP = "methodName";
    private static final String FILE_NAME_GROUP = "fileName";
    private static final String LINE_NUMBER_GROUP = "lineNumber";
    private static final String NATIVE_METHOD_GROUP = "nativeMethod";
    private static final String UNKNOWN_SOURCE_GROUP = "unknownSource";
    private static final String MESSAGE_GROUP = "message";
    private static final String REST_GROUP = "rest";
    private static final String AMOUNT_GROUP = "amount";
    /**
     * Lazy and allowed to contain dots, so in "com.a.B.run(" the package takes only "com.a",
     * leaving B as the class and run as the method.
     */
    private static final String PACKAGE_NAME_PATTERN = "(?<" + PACKAGE_NAME_GROUP + ">(?:" + IDENTIFIER_REGEX + "|\\.)+?)";
    private static final String CLASS_NAME_PATTERN = "(?<" + CLASS_NAME_GROUP + ">" + IDENTIFIER_REGEX + ")";
    private static final String FQCN_PATTERN = "(?<" + FQCN_GROUP + ">(?:" + PACKAGE_NAME_PATTERN + "\\.)?" + CLASS_NAME_PATTERN + ")";
    private static final String METHOD_NAME_PATTERN = "(?<" + METHOD_NAME_GROUP + ">" + IDENTIFIER_REGEX + ")";
    /**
     * Atomic group: the file name runs up to ':' or ')', and ":42" after it gives the line number;
     * "B.java" with nothing after it leaves the line group unset.
     */
    private static final String FILE_LOCATION_PATTERN = "(?>(?<" + FILE_NAME_GROUP + ">[^:)]++)(?::(?<" + LINE_NUMBER_GROUP + ">\\d++))?)";
    static final Pattern STACK_FRAME_PATTERN = Pattern.compile(
        "\t?at " + FQCN_PATTERN + "\\." + METHOD_NAME_PATTERN + "\\((?>(?<" + NATIVE_METHOD_GROUP + ">Native Method)|(?<" + UNKNOWN_SOURCE_GROUP + ">Unknown Source)|" + FILE_LOCATION_PATTERN + ")\\)",
        Pattern.UNICODE_CHARACTER_CLASS
    );
    // exception class name, optionally followed by ": " and the message
    static final Pattern EXCEPTION_LINE_PATTERN = Pattern.compile(
        FQCN_PATTERN + "(?:: (?<" + MESSAGE_GROUP + ">.*))?",
        Pattern.UNICODE_CHARACTER_CLASS
    );

    /**
     * Captures the exception text after "Caused by:" as rest so it can be read again as a nested
     * header; the space after the colon is optional.
     */
    private static final Pattern CAUSED_BY_PATTERN = Pattern.compile(
        "\t?Caused by: ?(?<" + REST_GROUP + ">" + FQCN_PATTERN + "(?:: (?<" + MESSAGE_GROUP + ">.*))?)",
        Pattern.UNICODE_CHARACTER_CLASS
    );

    private static final Pattern SUPPRESSED_PATTERN = Pattern.compile(
        "\t?Suppressed: ?(?<" + REST_GROUP + ">" + FQCN_PATTERN + "(?:: (?<" + MESSAGE_GROUP + ">.*))?)",
        Pattern.UNICODE_CHARACTER_CLASS
    );

    /**
     * Matches "... 7 more" or "... 7 trimmed" with an optional leading tab.
     */
    private static final Pattern OMITTED_FRAMES_PATTERN = Pattern.compile(
        "\t?\\.{3} (?<" + AMOUNT_GROUP + ">\\d+) (?:more|trimmed)"
    );

    /**
     * StackTraceElement reports isNativeMethod as true for -2; -1 marks a frame whose line is
     * unknown.
     */
    static final int NATIVE_METHOD_LINE_NUMBER = -2;
    private static final int UNKNOWN_LINE_NUMBER = -1;
    /**
     * Splits on LF, CRLF or a lone CR, so mixed line endings still give one line per break.
     */
    private static final Pattern LINE_SEPARATOR_PATTERN = Pattern.compile("\n|\r\n?");

    /**
     * Rejecting blank input means the split yields at least one line for parseHeader to read.
     */
    static PlaceholderException parse(String stacktrace) throws InvalidStacktrace {
        if (stacktrace.trim().isEmpty()) {
            throw new InvalidStacktrace("Stacktrace is blank");
        }

        Iterator<String> lineIterator = LINE_SEPARATOR_PATTERN.splitAsStream(stacktrace).iterator();
        return new ParserState(new PeekingIterator<>(lineIterator)).build().resultOrThrow();
    }

    /**
     * A line handler returns true to keep reading and false to end the current state's loop; it
     * may throw InvalidStacktrace.
     */
    @FunctionalInterface
    private interface ThrowingPredicate<T, E extends Exception> {
        boolean test(T t) throws E;
    }

    /**
     * One exception level; the nested state for a cause shares the same iterator, so the outer
     * state resumes after the last line the nested one read.
     */
    private static class ParserState {

        private final PeekingIterator<String> lines;
        /**
         * Holds the header message, then each continuation line after a "\n"; if it is still empty
         * at the end, the message is null.
         */
        private final StringBuilder messageBuilder = new StringBuilder();
        private final List<StackTraceElement> stackTraceElements = new ArrayList<>();
        /**
         * Used when the header is not an exception line: "expected 1 but was 2" has spaces, so it
         * cannot match a class name.
         */
        private String exceptionClassName = AssertionError.class.getName();
        @Nullable
        private Throwable cause;
        /**
         * Starts at parseLine and switches to parseAfterStackFrame at the first frame, with no way
         * back during the loop.
         */
        private ThrowingPredicate<String, InvalidStacktrace> lineHandler = this::parseLine;
        private int omittedFrameCount = 0;

        private ParserState(PeekingIterator<String> iterator) {
            lines = iterator;
        }

        /**
         * An InvalidStacktrace from the loop or from a nested cause is kept, not thrown, so the
         * message and frames read so far still form a result.
         */
        ParseResult build() {
            lineHandler = this::parseLine;
            parseHeader();

            InvalidStacktrace invalidStacktrace = null;
            try {
                parseLines();
            } catch (InvalidStacktrace err) {
                invalidStacktrace = err;
            }

            PlaceholderException result = new PlaceholderException(
                messageBuilder.length() == 0 ? null : messageBuilder.toString(),
                cause,
                exceptionClassName
            );
            result.setStackTrace(stackTraceElements.toArray(new StackTraceElement[0]));
            result.setShortenedStacktrace(omittedFrameCount);
            return new ParseResult(result, invalidStacktrace);
        }

        private void parseLines() throws InvalidStacktrace {
            while (lines.hasNext()) {
                String line = lines.next();
                if (!lineHandler.test(line)) {
                    return;
                }
            }
        }

        /**
         * Before the first frame, any line that is not a frame, cause or suppressed line counts as
         * message text.
         */
        private boolean parseLine(String line) throws InvalidStacktrace {
            if (parseStackFrame(line)) {
                lineHandler = this::parseAfterStackFrame;
            } else if (parseCause(line)) {
                // The nested state reads the pushed text as its header and then reads up to its
                // own end; its result is kept as the cause even when it is invalid, and its error
                // is rethrown afterwards.
                ParseResult parsed = new ParserState(lines).build();
                this.cause = parsed.result;
                parsed.throwIfInvalid();
            } else if (isSuppressedLine(line)) {
                // The suppressed line is consumed here, and any enclosing state continues with the
                // line after it.
                return false;
            } else {
                // probably a multi-line message
                messageBuilder.append("\n").append(line);
            }
            return true;
        }

        /**
         * Once frames have started, only frames, omitted-frame counts, cause lines and suppressed
         * lines are accepted.
         */
        private boolean parseAfterStackFrame(String line) throws InvalidStacktrace {
            if (parseStackFrame(line) || parseOmittedFrames(line)) {
                return true;
            } else if (parseCause(line)) {
                ParseResult parsed = new ParserState(lines).build();
                this.cause = parsed.result;
                parsed.throwIfInvalid();
                return true;
            } else if (isSuppressedLine(line)) {
                return false;
            } else {
                throw new InvalidStacktrace("Invalid stacktrace line: " + line);
            }
        }

        private boolean parseStackFrame(String line) {
            Matcher matcher = STACK_FRAME_PATTERN.matcher(line);
            if (matcher.matches()) {
                boolean isNativeMethod = matcher.group(NATIVE_METHOD_GROUP) != null;
                boolean isUnknownSource = matcher.group(UNKNOWN_SOURCE_GROUP) != null;
                // "at Foo.bar(Native Method)" yields class Foo, method bar, no file name and line
                // -2; "Unknown Source" gives -1.
                if (isNativeMethod || isUnknownSource) {
                    stackTraceElements.add(new StackTraceElement(matcher.group(FQCN_GROUP),
                                                                 matcher.group(METHOD_NAME_GROUP),
                                                                 null,
                                                                 isNativeMethod ? NATIVE_METHOD_LINE_NUMBER : UNKNOWN_LINE_NUMBER));
                } else {
                    String lineNumber = matcher.group(LINE_NUMBER_GROUP);
                    // A file location with no ":digits" part also gets line -1.
                    int lineNumberInt = lineNumber == null
                        ? -1
                        : Integer.parseInt(lineNumber);
                    stackTraceElements.add(new StackTraceElement(matcher.group(FQCN_GROUP),
                                                                 matcher.group(METHOD_NAME_GROUP),
                                                                 matcher.group(FILE_NAME_GROUP),
                                                                 lineNumberInt));
                }

                return true;
            }
            return false;
        }

        private boolean parseCause(String line) {
            Matcher matcher = CAUSED_BY_PATTERN.matcher(line);
            if (matcher.matches()) {
                // "Caused by: java.io.IOException: boom" pushes "java.io.IOException: boom", which
                // the nested parseHeader reads next.
                lines.push(matcher.group(REST_GROUP));
                return true;
            }
            return false;
        }

        private boolean isSuppressedLine(String line) {
            return SUPPRESSED_PATTERN.matcher(line).matches();
        }

        private boolean parseOmittedFrames(String line) {
            Matcher matcher = OMITTED_FRAMES_PATTERN.matcher(line);
            if (matcher.matches()) {
                // Overwrites any earlier count, so only the last such line in this state is kept.
                omittedFrameCount = Integer.parseInt(matcher.group(AMOUNT_GROUP));
                return true;
            }
            return false;
        }

        private void parseHeader() {
            // No hasNext check is needed: top-level input has at least one line, and a nested
            // state starts with the pushed cause text.
            String line = lines.next();
            if (!parseHeaderLine(line)) {
                exceptionClassName = AssertionError.class.getName();
                messageBuilder.append(line);
            }
        }

        /**
         * "java.lang.IllegalStateException: bad" sets that class name and starts the message with
         * "bad"; without ": ", the message stays empty.
         */
        boolean parseHeaderLine(String line) {
            Matcher matcher = EXCEPTION_LINE_PATTERN.matcher(line);
            if (matcher.matches()) {
                exceptionClassName = matcher.group(FQCN_GROUP);

                String messageLine = matcher.group(MESSAGE_GROUP);
                if (messageLine != null) {
                    messageBuilder.append(messageLine);
                }
                return true;
            }
            return false;
        }
    }

    /**
     * One-slot pushback: a pushed value comes out of the next call to next, and then the delegate
     * resumes.
     */
    private static class PeekingIterator<T> implements Iterator<T> {

        private final Iterator<T> delegate;
        @Nullable
        private T peeked;

        private PeekingIterator(Iterator<T> delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean hasNext() {
            return peeked != null || delegate.hasNext();
        }

        @Override
        public T next() {
            if (peeked == null) {
                return delegate.next();
            }
            T tmp = peeked;
            peeked = null;
            return tmp;
        }

        void push(T value) {
            // Expects the slot to be empty; each pushed cause text is read by the nested header
            // before another cause line can push.
            Preconditions.requireNull(peeked);
            peeked = value;
        }
    }

    private static class ParseResult {
        final PlaceholderException result;
        @Nullable
        final InvalidStacktrace exception;

        ParseResult(PlaceholderException result, @Nullable InvalidStacktrace exception) {

            this.result = result;
            this.exception = exception;
        }

        /**
         * For nested causes, the error travels up unchanged and is caught by each enclosing build.
         */
        void throwIfInvalid() throws InvalidStacktrace {
            if (exception != null) {
                throw exception;
            }
        }

        PlaceholderException resultOrThrow() throws InvalidStacktrace {
            if (exception == null) {
                return result;
            } else {
                // Reached only from parse, so the error gets the outermost partial exception as
                // its cause, even when the error came from a nested cause.
                exception.initCause(result);
                throw exception;
            }
        }
    }
}
