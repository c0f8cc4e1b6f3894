/*
 * Holds the details of one failed capture, spool or upload and writes them as a single JSON
 * object. Each static factory fills only the fields for its kind of failure and leaves the rest
 * null, so the kind can be told from which detail fields are set. toJson writes most keys even
 * when their value is null. The rejection keys and uploadFailureMessage are left out when absent.
 * Each throwable passes through the sanitizer at write time. The names of the two version keys
 * depend on the build tool type.
 */
package com.torronix.scan.plugin.internal.publish;

import com.torronix.scan.core.agent.BuildAgentInfo;
import com.torronix.scan.core.agent.BuildToolType;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.core.JsonFactory;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.core.JsonGenerator;
import com.torronix.scan.plugin.internal.diagnostics.StacktraceSanitizer;
import com.torronix.scan.transport.http.result.NetworkError;
import com.torronix.scan.transport.http.result.ResultContext;
import com.torronix.scan.transport.http.result.UnexpectedResponse;
import com.torronix.scan.transport.ingest.response.Rejection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.List;

public final class FailureReport {

    /**
     * One factory is shared by every report; only the generator is created per toJson call.
     */
    private final static JsonFactory JSON_FACTORY = new JsonFactory();

    /**
     * Applied to each throwable just before it is written, not when the report is built.
     */
    private final StacktraceSanitizer stacktraceSanitizer;

    public final FailureType failureType;
    public final BuildAgentInfo buildAgentToolVersion;
    /**
     * Set only by the CAPTURE factory; a null list stays null and is written as JSON null, unlike
     * an empty list.
     */
    public final List<? extends Throwable> captureFailures;
    public final Throwable spoolFailure;
    public final String publishRequestId;
    public final URL publishRequestUrl;
    public final UnexpectedResponse unexpectedResponse;
    public final Exception publishNetworkError;
    public final Rejection rejection;
    public final String uploadFailureMessage;
    public final Exception unexpectedPublishError;

    private FailureReport(
        FailureType failureType,
        BuildAgentInfo buildAgentToolVersion,
        List<? extends Throwable> captureFailures,
        Throwable spoolFailure,
        String publishRequestId,
        URL publishRequestUrl,
        UnexpectedResponse unexpectedResponse,
        Exception publishNetworkError,
        Rejection rejection,
        String uploadFailureMessage,
        Exception unexpectedPublishError,
        StacktraceSanitizer stacktraceSanitizer
    ) {
        this.failureType = failureType;
        this.buildAgentToolVersion = buildAgentToolVersion;
        // unmodifiableList wraps the caller's list without copying it, so later changes the caller
        // makes to that list still show through.
        this.captureFailures = captureFailures == null ? null : Collections.unmodifiableList(captureFailures);
        this.spoolFailure = spoolFailure;
        this.publishRequestId = publishRequestId;
        this.publishRequestUrl = publishRequestUrl;
        this.unexpectedResponse = unexpectedResponse;
        this.publishNetworkError = publishNetworkError;
        this.rejection = rejection;
        this.uploadFailureMessage = uploadFailureMessage;
        this.unexpectedPublishError = unexpectedPublishError;
        this.stacktraceSanitizer = stacktraceSanitizer;
    }

    /**
     * Builds the JSON in memory. Jackson's generator writes UTF-8 to a byte stream by default,
     * which matches the decoding on the return line. Keys follow a fixed order: failureType, the
     * two versions, captureFailures, spoolFailure, request id and URL, unexpectedIngestResponse,
     * publishNetworkError, the optional rejection and upload-message keys, then
     * unexpectedPublishError.
     */
    public String toJson() throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try (JsonGenerator json = JSON_FACTORY.createGenerator(os)) {
            // Resolved before anything is written, so an unknown tool type throws before any
            // output starts.
            VersionPropertyNames versionPropertyNames = versionPropertyNames();
            json.writeStartObject();
            json.writeStringField("failureType", failureType.name());
            json.writeStringField(versionPropertyNames.toolVersionPropertyName, buildAgentToolVersion.toolVersion.asString());
            json.writeStringField(versionPropertyNames.agentVersionPropertyName, buildAgentToolVersion.agentVersion.asString());
            json.writeFieldName("captureFailures");
            // A null list becomes JSON null, while an empty list becomes [], so a capture report
            // with no failures stays distinct from a report of another kind.
            if (captureFailures != null) {
                json.writeStartArray();
                for (Throwable t : captureFailures) {
                    writeThrowable(t, json);
                }
                json.writeEndArray();
            } else {
                json.writeNull();
            }
            json.writeFieldName("spoolFailure");
            writeThrowable(spoolFailure, json);
            json.writeStringField("publishRequestId", publishRequestId);
            // writeStringField with a null value writes JSON null, so these keys are present in
            // every report.
            json.writeStringField("publishRequestUrl", publishRequestUrl == null ? null : publishRequestUrl.toString());
            json.writeFieldName("unexpectedIngestResponse");
            // Only the status, content type and server header of the response are recorded; the
            // body is not.
            if (unexpectedResponse != null) {
                json.writeStartObject();
                json.writeNumberField("status", unexpectedResponse.getStatus());
                json.writeStringField("contentType", unexpectedResponse.getContentType());
                json.writeStringField("serverHeader", unexpectedResponse.getServerHeader());
                json.writeEndObject();
            } else {
                json.writeNull();
            }
            json.writeFieldName("publishNetworkError");
            writeThrowable(publishNetworkError, json);
            // At most one rejection key is written, picked in the order message, reason,
            // unknownReason. For example, a rejection with both a message and a reason yields only
            // publishRejectionMessage. When there is no rejection, none of these keys appear.
            if (rejection != null) {
                if (rejection.message != null) {
                    json.writeStringField("publishRejectionMessage", rejection.message);
                } else if (rejection.reason != null) {
                    json.writeStringField("publishRejectionReason", rejection.reason.name());
                } else if (rejection.unknownReason != null) {
                    json.writeStringField("publishRejectionUnknownReason", rejection.unknownReason);
                } else {
                    json.writeBooleanField("publishRejectionNoReasonOrMessage", true);
                }
            }
            // Unlike the throwable fields, this key is left out rather than written as null.
            if (uploadFailureMessage != null) {
                json.writeStringField("uploadFailureMessage", uploadFailureMessage);
            }
            json.writeFieldName("unexpectedPublishError");
            writeThrowable(unexpectedPublishError, json);
            json.writeEndObject();
        } finally {
            // The generator has already been closed by try-with-resources, and closing a
            // ByteArrayOutputStream has no effect, so toString below still reads the full content.
            os.close();
        }
        return os.toString("UTF-8");
    }

    /**
     * A null throwable becomes JSON null. Otherwise it becomes an object holding class, message
     * and a frame list. Only the throwable's own frames are written; causes and suppressed
     * exceptions are not.
     */
    private void writeThrowable(Throwable t, JsonGenerator json) throws IOException {
        if (t != null) {
            // The class name, message and frames written all come from the sanitized throwable,
            // not from the original.
            t = stacktraceSanitizer.sanitize(t);
            json.writeStartObject();
            // getCanonicalName returns null for anonymous and local classes, and that null is
            // written as JSON null.
            json.writeStringField("class", t.getClass().getCanonicalName());
            json.writeStringField("message", t.getMessage());
            json.writeFieldName("stackTrace");
            json.writeStartArray();
            for (StackTraceElement e : t.getStackTrace()) {
                json.writeStartObject();
                json.writeStringField("className", e.getClassName());
                json.writeStringField("methodName", e.getMethodName());
                json.writeStringField("fileName", e.getFileName());
                // StackTraceElement reports a negative number when the line is unknown, and a
                // native method gives -2.
                json.writeNumberField("lineNumber", e.getLineNumber());
                json.writeEndObject();
            }
            json.writeEndArray();
            json.writeEndObject();
        } else {
            json.writeNull();
        }
    }

    /**
     * Picks the key names for the tool and agent versions. For example, GRADLE gives gradleVersion
     * and pluginVersion, and MAVEN gives mavenVersion and extensionVersion.
     */
    private FailureReport.VersionPropertyNames versionPropertyNames() {
        BuildToolType buildToolType = buildAgentToolVersion.buildToolType;
        // A null tool type makes the switch throw NullPointerException. Any constant without a
        // case falls through to the IllegalStateException after the switch.
        switch (buildToolType) {
            case GRADLE:
                return new VersionPropertyNames("gradleVersion", "pluginVersion");
            case MAVEN:
                return new VersionPropertyNames("mavenVersion", "extensionVersion");
        }

        // upgrade this exhaustive switch if you add new ones
        throw new IllegalStateException(String.format("Unknown build tool type '%s'.", buildToolType));
    }

    /**
     * Pairs the key for the build tool's version with the key for the agent's version.
     */
    private static final class VersionPropertyNames {
        private final String toolVersionPropertyName;
        private final String agentVersionPropertyName;

        private VersionPropertyNames(String toolVersionPropertyName, String agentVersionPropertyName) {
            this.toolVersionPropertyName = toolVersionPropertyName;
            this.agentVersionPropertyName = agentVersionPropertyName;
        }
    }

    /**
     * Written by name as failureType. Five factories share UPLOAD and differ only in which detail
     * field they fill.
     */
    public enum FailureType {
        CAPTURE, SPOOL, UPLOAD
    }

    /**
     * The arguments are positional and follow the constructor order, so a shifted null would
     * silently move a value under the wrong JSON key.
     */
    static FailureReport createCaptureFailure(StacktraceSanitizer stacktraceSanitizer, BuildAgentInfo buildAgentToolVersion, List<? extends Throwable> captureFailures) {
        return new FailureReport(
            FailureType.CAPTURE,
            buildAgentToolVersion,
            captureFailures,
            null, null, null, null, null, null, null, null,
            stacktraceSanitizer
        );
    }

    static FailureReport createSpoolFailure(StacktraceSanitizer stacktraceSanitizer, BuildAgentInfo buildAgentToolVersion, Throwable spoolFailure) {
        return new FailureReport(
            FailureType.SPOOL,
            buildAgentToolVersion,
            null,
            spoolFailure,
            null, null, null, null, null, null, null,
            stacktraceSanitizer
        );
    }

    /**
     * Upload factories that take a ResultContext also record its request id and URL; here the
     * network error's exception fills publishNetworkError.
     */
    static FailureReport createUploadNetworkFailure(StacktraceSanitizer stacktraceSanitizer, BuildAgentInfo buildAgentToolVersion, ResultContext context, NetworkError networkError) {
        return new FailureReport(
            FailureType.UPLOAD,
            buildAgentToolVersion,
            null, null, context.requestId, context.url, null, networkError.exception, null, null, null,
            stacktraceSanitizer
        );
    }

    static FailureReport createUploadUnexpectedResponseFailure(StacktraceSanitizer stacktraceSanitizer, BuildAgentInfo buildAgentToolVersion, ResultContext context, UnexpectedResponse unexpectedResponse) {
        return new FailureReport(
            FailureType.UPLOAD,
            buildAgentToolVersion,
            null, null, context.requestId, context.url, unexpectedResponse, null, null, null, null,
            stacktraceSanitizer
        );
    }

    static FailureReport createUploadRejectionFailure(StacktraceSanitizer stacktraceSanitizer, BuildAgentInfo buildAgentToolVersion, ResultContext resultContext, Rejection rejection) {
        return new FailureReport(
            FailureType.UPLOAD,
            buildAgentToolVersion,
            null, null, resultContext.requestId, resultContext.url, null, null, rejection, null, null,
            stacktraceSanitizer
        );
    }

    /**
     * The message fills uploadFailureMessage, which toJson writes only when it is non-null.
     */
    static FailureReport createUploadMessageFailure(StacktraceSanitizer stacktraceSanitizer, BuildAgentInfo buildAgentToolVersion, ResultContext resultContext, String uploadFailureMessage) {
        return new FailureReport(
            FailureType.UPLOAD,
            buildAgentToolVersion,
            null, null, resultContext.requestId, resultContext.url, null, null, null, uploadFailureMessage, null,
            stacktraceSanitizer
        );
    }

    /**
     * There is no request context here, so publishRequestId and publishRequestUrl are written as
     * null.
     */
    static FailureReport createUploadInternalFailure(StacktraceSanitizer stacktraceSanitizer, BuildAgentInfo buildAgentToolVersion, Exception internalException) {
        return new FailureReport(FailureType.UPLOAD, buildAgentToolVersion, null, null, null, null, null, null, null, null, internalException, stacktraceSanitizer);
    }

}
