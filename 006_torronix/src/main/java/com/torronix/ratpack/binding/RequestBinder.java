/*
 * Turns a request's query string, form body or JSON body into an instance of a target class. Each
 * public entry point parses its source into a Jackson tree, with query and form parameters merged
 * with caller defaults in buildParams. The tree then goes to convertAndValidate, which checks the
 * CSRF token when asked, converts with the binder's own ObjectMapper and runs bean validation.
 * Parse, conversion and constraint failures surface as ValidationException, and token failures as
 * CsrfTokenException. Uploaded files travel through the tree as embedded objects and are read back
 * by UploadedFileModule.
 */
package com.torronix.ratpack.binding;

import com.fasterxml.jackson.core.JacksonException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.JsonSerializable;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.POJONode;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.obfuscation.KeepProperties;
import com.torronix.ratpack.validation.ValidationSupport;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.validation.ConstraintViolationException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ratpack.exec.Operation;
import ratpack.exec.Promise;
import ratpack.form.Form;
import ratpack.form.UploadedFile;
import ratpack.func.Action;
import ratpack.handling.Context;
import ratpack.http.HttpMethod;
import ratpack.jackson.Jackson;
import ratpack.util.MultiValueMap;

/**
 * Converts/binds a HTTP request to a type.
 * <p>
 * Validates the input and throws a {@link ValidationException} if the validation does not pass.
 */
@Singleton
public final class RequestBinder {
    private static final Logger LOGGER = LoggerFactory.getLogger(RequestBinder.class);

    /**
     * Parameter names refused by rejectIllegalParams, whether they come from the request or from
     * defaults.
     */
    private static final Set<String> ILLEGAL_PARAMS = Sets.newHashSet("buildToolTypes");

    private final ObjectMapper objectMapper;
    private final ValidationSupport validator;

    @Inject
    public RequestBinder(ObjectMapper objectMapper, ValidationSupport validator) {
        // copy() gives the binder a separate mapper, so these settings leave the injected one
        // untouched. The array features let a single query value bind to a list field and a
        // one-element list bind to a scalar field. Unknown properties are ignored, so extra
        // request fields do not fail binding.
        this.objectMapper = objectMapper.copy()
            .enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
            .enable(DeserializationFeature.UNWRAP_SINGLE_VALUE_ARRAYS)
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .registerModule(new UploadedFileModule());
        this.validator = validator;
    }

    /**
     * Target type without properties; binding to it only checks the CSRF token.
     */
    @KeepProperties
    private static final class UnfilteredBinding {
    }

    /**
     * Verify the CSRF token of the form data in the request.
     */
    public Operation bindOperation(Context ctx) {
        // UnfilteredBinding has no properties and unknown ones are ignored, so every form field is
        // dropped; the operation fails only if the form cannot be parsed or the CSRF check throws.
        return bindFormWithCsrf(ctx, UnfilteredBinding.class).operation();
    }

    /**
     * Build instance of a type from query params.
     */
    public <T> Promise<T> bindQueryParams(Context ctx, Class<T> type) {
        return bindQueryParams(ctx, type, Action.noop());
    }

    /**
     * Build instance of a type from query params.
     */
    public <T> Promise<T> bindQueryParams(Context ctx, Class<T> type, Action<? super ImmutableMap.Builder<String, Object>> defaults) {
        // A token is demanded only for POST, PUT, PATCH and DELETE, so a GET binds without one,
        // and parameters named feature.* are skipped. Promise.sync turns any thrown failure into
        // an error of the returned promise.
        return Promise.sync(() -> convertAndValidate(
            ctx,
            buildParams(ctx.getRequest().getQueryParams(), defaults, RequestBinder::isFeatureParam),
            type,
            isMutatingRequest(ctx))
        );
    }

    /**
     * Build instance of a type from the json data in the request.
     */
    public <T> Promise<T> bindJson(Context ctx, Class<T> type) {
        return bindJsonData(ctx, type, false);
    }

    /**
     * Build instance of a type from the json data in the request with CSRF protection.
     */
    public <T> Promise<T> bindJsonWithCsrf(Context ctx, Class<T> type) {
        return bindJsonData(ctx, type, true);
    }

    /**
     * Bind instance of a type from form data in the request.
     */
    public <T> Promise<T> bindForm(Context ctx, Class<T> type) {
        return bindFormData(ctx, type, false, Action.noop());
    }

    /**
     * Parse Form
     */
    private static Promise<Form> parseForm(Context ctx, Class<?> type) {
        // A body that cannot be parsed as a form becomes a 422 ValidationException whose message
        // and log entry quote the raw body text.
        return ctx.getRequest().getBody().map(data -> {
            try {
                return ctx.parse(data, Form.form());
            } catch (Exception e) {
                String msg = "Unable to parse form data while binding type " + type.getCanonicalName()
                    + " [formData: " + data.getText() + "]";
                LOGGER.error(msg, e);
                throw new ValidationException(msg, e);
            }
        });
    }

    /**
     * Bind instance of a type from form data in the request with CSRF protection.
     */
    public <T> Promise<T> bindFormWithCsrf(Context ctx, Class<T> type) {
        return bindFormData(ctx, type, true, Action.noop());
    }

    /**
     * Bind instance of a type from form data in the request with CSRF protection.
     */
    public <T> Promise<T> bindFormWithCsrf(Context ctx, Class<T> type, Action<? super ImmutableMap.Builder<String, Object>> defaults) {
        return bindFormData(ctx, type, true, defaults);
    }

    /**
     * Build instance of a type from form data in the request.
     */
    private <T> Promise<T> bindFormData(Context ctx, Class<T> type, boolean requireCsrfProtection, Action<? super ImmutableMap.Builder<String, Object>> defaults) {
        return parseForm(ctx, type).map(form -> {
            // Unlike query binding, no parameter is filtered out here, so feature.* fields are
            // kept.
            ObjectNode input = buildParams(form, defaults, s -> false);

            Map<String, List<UploadedFile>> filesMap = form.files().getAll();
            // Files are added after text fields, so putArray replaces a text value under the same
            // name. Each file list becomes an array even for one file, which is the shape the
            // UploadedFile deserializer expects.
            filesMap.forEach((name, files) -> {
                ArrayNode array = input.putArray(name);
                // Wrap uploaded files so they are written as embedded objects.
                files.forEach(f -> array.add(new POJONode(new SerializableUpload(f))));
            });

            return convertAndValidate(ctx, input, type, requireCsrfProtection);
        });
    }

    /**
     * Build instance of a type from json data in the request.
     */
    private <T> Promise<T> bindJsonData(Context ctx, Class<T> type, boolean requireCsrfProtection) {
        return ctx
            .getRequest()
            .getBody()
            .map(data -> {
                // Kept only to quote the raw body in the error message if parsing fails.
                String dataText = data.getText();
                try {
                    // A JSON body that is not an object reaches the CSRF check without a body
                    // token, so only the header can supply one.
                    return ctx.parse(data, Jackson.jsonNode(objectMapper));
                } catch (Exception e) {
                    String msg = "Unable to parse json data while binding type " + type.getCanonicalName()
                        + " [jsonData: " + dataText + "]";
                    LOGGER.error(msg, e);
                    throw new ValidationException(msg, e);
                }
            })
            .map(json -> convertAndValidate(ctx, json, type, requireCsrfProtection));
    }

    /**
     * Build parameter object from a multi-value map.
     */
    private ObjectNode buildParams(
        MultiValueMap<String, String> params,
        Action<? super ImmutableMap.Builder<String, Object>> defaults,
        Predicate<String> paramFilter
    ) throws Exception {
        // The builder is filled by the defaults action and then copied into a HashMap because
        // copyParams writes into it. Defaults go in first so request values overwrite them.
        // Example: with default page -> 1, ?page=2 gives "2", ?page= keeps 1, and ?tag=a&tag=b
        // adds tag=[a, b].
        Map<String, Object> mergedParams = new HashMap<>(defaults.with(ImmutableMap.builder()).build());

        copyParams(params, mergedParams, paramFilter);

        // Runs after merging, so a default can trip it too.
        rejectIllegalParams(mergedParams);

        // Strings become text nodes and lists become arrays, giving the ObjectNode that the CSRF
        // check and the converter work on.
        return objectMapper.valueToTree(mergedParams);
    }

    /**
     * Convert the input to the target type and validate it.
     */
    private <T> T convertAndValidate(Context ctx, JsonNode input, Class<T> type, boolean requireCsrfProtection) {
        // The token check comes first, so a request with a bad token is never converted or
        // validated; on an object tree it also strips the token field.
        if (requireCsrfProtection) {
            CsrfMitigation.verify(ctx, input);
        }
        T value;
        try {
            // Any conversion failure, such as a non-numeric string for an int field, becomes a 422
            // ValidationException.
            value = objectMapper.convertValue(input, type);
        } catch (Exception e) {
            throw new ValidationException("Failed to convert input to " + type.getName(), e);
        }
        try {
            validator.validateOrThrow(value);
        } catch (ConstraintViolationException e) {
            // The ConstraintViolationException is kept as cause so mapValidationErrors can unwrap
            // it.
            throw new ValidationException("Validation failure for " + type.getSimpleName(), e);
        }
        return value;
    }

    /**
     * Does the request mutate some resource on the server.
     */
    private static boolean isMutatingRequest(Context ctx) {
        HttpMethod method = ctx.getRequest().getMethod();
        // Any other method, such as GET or HEAD, counts as non-mutating.
        return method.isPost()
            || method.isPut()
            || method.isPatch()
            || method.isDelete();
    }

    /**
     * Copy parameters from one map to another.
     */
    private static void copyParams(MultiValueMap<String, String> params, Map<String, Object> defaults, Predicate<String> filter) {
        for (Map.Entry<String, Collection<String>> entry : params.asMultimap().asMap().entrySet()) {
            String name = entry.getKey();
            Collection<String> values = entry.getValue();
            // Names for which the filter returns true are skipped. A request value replaces a
            // default unless all its values are blank, and a blank value for a name with no
            // default is still copied.
            if (!isBlankParam(name, values, defaults) && !filter.test(name)) {
                defaults.put(name, toParamValue(values));
            }
        }
    }

    private static void rejectIllegalParams(Map<String, Object> params) {
        Sets.SetView<String> intersection = Sets.intersection(ILLEGAL_PARAMS, params.keySet());
        if (!intersection.isEmpty()) {
            throw new ValidationException("Request contains illegal parameters: [" + Joiner.on(", ").join(intersection) + "]");
        }
    }

    private static boolean isFeatureParam(String name) {
        return name.startsWith("feature.");
    }

    private static boolean isBlankParam(String name, Collection<String> values, Map<String, Object> defaults) {
        // Example: with a default for sort, a request sending sort= keeps the default rather than
        // binding an empty string.
        return defaults.containsKey(name) && Iterables.all(values, StringUtils::isBlank);
    }

    /**
     * The parameter can either be single value or list of strings (if repeated).
     */
    private static Object toParamValue(Collection<String> values) {
        // Example: ?id=7 gives "7" and ?id=7&id=8 gives [7, 8]; the mapper's single-value features
        // bridge the two shapes for list and scalar fields.
        return values.size() == 1
            ? values.iterator().next()
            : ImmutableList.copyOf(values);
    }

    /**
     * Placed in a POJONode so that when the tree is written out during conversion, the
     * UploadedFile goes out as one embedded-object token instead of being serialized as a bean.
     * The typed variant does the same, so no type information is added.
     */
    private static class SerializableUpload implements JsonSerializable {
        private final UploadedFile file;

        private SerializableUpload(UploadedFile file) {
            this.file = file;
        }

        @Override
        public void serialize(JsonGenerator gen, SerializerProvider serializers) throws IOException {
            gen.writeEmbeddedObject(file);
        }

        @Override
        public void serializeWithType(JsonGenerator gen, SerializerProvider serializers, TypeSerializer typeSer) throws IOException {
            gen.writeEmbeddedObject(file);
        }
    }

    /**
     * Deserializer for UploadedFile fields, paired with SerializableUpload. It accepts only an
     * array holding exactly one embedded UploadedFile, as bindFormData builds, and throws
     * IllegalStateException for any other token layout or object.
     */
    private static class UploadedFileModule extends SimpleModule {
        private UploadedFileModule() {
            addDeserializer(UploadedFile.class, new StdDeserializer<UploadedFile>(UploadedFile.class) {
                public UploadedFile read(JsonParser p, DeserializationContext ctxt) throws IOException {
                    if (p.currentToken() != JsonToken.START_ARRAY) {
                        throw new IllegalStateException("Expected " + JsonToken.START_ARRAY + " but found " + p.currentToken());
                    }
                    if (p.nextToken() != JsonToken.VALUE_EMBEDDED_OBJECT) {
                        throw new IllegalStateException("Expected " + JsonToken.VALUE_EMBEDDED_OBJECT + " but found " + p.currentToken());
                    }
                    Object embeddedObject = p.getEmbeddedObject();
                    if (embeddedObject instanceof UploadedFile) {
                        // A second file under the same field fails this state check.
                        Preconditions2.checkState(
                            p.nextToken() == JsonToken.END_ARRAY,
                            p.getParsingContext()::getCurrentName
                        );
                        return (UploadedFile) embeddedObject;
                    }
                    throw new IllegalStateException(embeddedObject + " is not an UploadedFile");
                }

                // The deserialize entry point Jackson calls forwards to read.
                @Override
                public UploadedFile deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JacksonException {
                    return read(p, ctxt);
                }
            });
        }
    }
}
