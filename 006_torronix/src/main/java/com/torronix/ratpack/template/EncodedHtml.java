package com.torronix.ratpack.template;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.common.html.HtmlEscapers;
import com.torronix.obfuscation.KeepProperties;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Arrays;
import java.util.Objects;

/**
 * Labeling a String as EncodedHtml indicates that it is a snippet that can be wholly inlined into an HTML document.
 */
@KeepProperties
public final class EncodedHtml {
    /**
     * Serialized as a bare JSON string. Deserialization goes through unsafeOf, which wraps the
     * text without escaping it.
     */
    @JsonValue
    public final String value;

    private EncodedHtml(String value) {
        this.value = value;
    }

    /**
     * Marks the given string as encoded html. This just wraps the string
     *
     * @param alreadyEncodedHtml - an HTML snippet
     * @return the provided HTML marked as already encoded
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static EncodedHtml unsafeOf(String alreadyEncodedHtml) {
        // No escaping is applied; the caller is responsible for the argument already being encoded
        // HTML.
        return new EncodedHtml(alreadyEncodedHtml);
    }

    /**
     * Encodes the argument, producing an HTML-escaped snippet
     *
     * @param value - a string with no intentional HTML
     * @return the provided string, with all characters escaped
     */
    public static EncodedHtml escape(String value) {
        // For example, "a<b" becomes "a&lt;b".
        return new EncodedHtml(HtmlEscapers.htmlEscaper().escape(value));
    }

    /**
     * Safely substitutes in the given parameters
     * <p>
     * This is analogous to a {@link String#format(String, Object...)} where the format string are all literal strings.
     *
     * At runtime, this is evaluated roughly as:
     * <code>
     * <pre>
     *     return new EncodedHtml(String.format(format, Arrays.stream(params).map(HtmlEscapers.htmlEscaper().asFunction()).toArray(String[]::new)));
     * </pre>
     * </code>
     *
     * @param literalFormatString a literal string with embedded argument format specifiers, must be "trusted" input
     * @param params a set of components that will be embedded into the format string, may be tainted
     * @return an EncodedHtml representing the fully evaluated format string
     */
    @SuppressFBWarnings(value = "FORMAT_STRING_MANIPULATION", justification = "Format string is not actually manipulated")
    public static EncodedHtml format(String literalFormatString, String... params) {
        // Only the parameters are escaped; the format string is used verbatim. The Object[] cast
        // spreads the array as varargs instead of passing it as one argument. For example,
        // format("<b>%s</b>", "x&y") gives "<b>x&amp;y</b>".
        String[] encodedParams = Arrays.stream(params).map(HtmlEscapers.htmlEscaper().asFunction()).toArray(String[]::new);
        return new EncodedHtml(String.format(literalFormatString, (Object[]) encodedParams));
    }

    public static EncodedHtmlBuilder builder() {
        return new EncodedHtmlBuilder();
    }

    public static final class EncodedHtmlBuilder {
        private final StringBuilder buffer = new StringBuilder();

        private EncodedHtmlBuilder() {
        }


        public EncodedHtmlBuilder appendRaw(String alreadyEncodedHtml) {
            // Appended verbatim. Only appendEscaped escapes its input.
            buffer.append(alreadyEncodedHtml);
            return this;
        }

        public EncodedHtmlBuilder appendEscaped(String toEncode) {
            return appendRaw(HtmlEscapers.htmlEscaper().escape(toEncode));
        }

        public EncodedHtml build() {
            return new EncodedHtml(buffer.toString());
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EncodedHtml that = (EncodedHtml) o;
        return Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value);
    }

    @Override
    public String toString() {
        return "EncodedHtml{" +
            "value='" + value + '\'' +
            '}';
    }
}
