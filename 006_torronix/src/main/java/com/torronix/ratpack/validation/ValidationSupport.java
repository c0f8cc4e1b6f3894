/*
 * Runs Bean Validation on objects and turns constraint failures into HTTP 422 responses.
 * validateOrThrow uses explicit groups or, when none are given, those from the object's
 * ValidationGroups annotation. It throws ConstraintViolationException with a message listing each
 * violation. validationFunction wraps a Promise so that this exception, raised in the chain, is
 * rendered for the request's Context. JSON clients get violation messages grouped by property
 * path; other clients get a client error.
 */
package com.torronix.ratpack.validation;

import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.inject.Singleton;
import com.torronix.obfuscation.KeepProperties;

import io.netty.handler.codec.http.HttpResponseStatus;

import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;
import javax.validation.Validation;
import javax.validation.Validator;

import ratpack.exec.Promise;
import ratpack.func.Function;
import ratpack.handling.Context;
import ratpack.jackson.Jackson;

/**
 * Provides validation support.
 */
@Singleton
public final class ValidationSupport {

    public static final Class<?>[] NO_GROUPS = new Class<?>[0];


    /**
     * One Validator from the default factory is built per instance and reused for every call.
     */
    private final Validator validator = Validation.buildDefaultValidatorFactory().getValidator();

    /**
     * Validates the specified object.
     *
     * If no validation groups are specified, then the groups specified in {@link ValidationGroups} annotation of
     * the object type are used.
     *
     * @param object    Object to validate
     * @param groups    Validator groups
     * @param <T>       Type
     * @return the given object
     * @throws ConstraintViolationException when object does not comply with validation constraints
     */
    public <T> T validateOrThrow(T object, Class<?>... groups) {
        // A null object is returned unchanged without validation.
        if (object == null) {
            return null;
        }

        Set<ConstraintViolation<T>> violations = findViolations(object, groups);
        if (!violations.isEmpty()) {
            throw new ConstraintViolationException(formatViolations(violations), violations);
        }
        return object;
    }

    private <T> Set<ConstraintViolation<T>> findViolations(T object, Class<?>[] groups) {
        if (groups.length == 0) {
            // With neither explicit groups nor an annotation, NO_GROUPS is passed, and Bean
            // Validation then validates the Default group.
            groups = groupsOf(object);
        }
        return validator.validate(object, groups);
    }

    private static <T> Class<?>[] groupsOf(T object) {
        ValidationGroups annotation = object.getClass().getAnnotation(ValidationGroups.class);
        if (annotation == null) {
            return NO_GROUPS;
        } else {
            return annotation.groups();
        }
    }

    private static <T> String formatViolations(Set<ConstraintViolation<T>> constraintViolations) {
        StringBuilder errorMessage = new StringBuilder("Unexpected validation failure:");
        // Appends one line per violation, for example a new line reading path: name, value: null,
        // message: must not be null. Line order follows the set's iteration order.
        constraintViolations.forEach(violation ->
            errorMessage.append(String.format("\n path: %s, value: %s, message: %s",
                violation.getPropertyPath(),
                violation.getInvalidValue(),
                violation.getMessage())));

        return errorMessage.toString();
    }

    public static <T> Function<Promise<T>, Promise<T>> validationFunction(Context ctx) {
        return in -> validatePromise(ctx, in);
    }

    private static <T> Promise<T> validatePromise(Context ctx, Promise<T> promise) {
        // Only ConstraintViolationException is handled here; other errors keep propagating through
        // the promise.
        return promise.onError(ConstraintViolationException.class, e -> renderViolations(ctx, e));
    }

    private static void renderViolations(Context ctx, ConstraintViolationException constraintViolationException) throws Exception {
        // The status is set first so the JSON render goes out as 422; html and unmatched content
        // types are handed to clientError with the same code.
        ctx.getResponse().status(HttpResponseStatus.UNPROCESSABLE_ENTITY.code());
        ctx.byContent(byContentSpec -> byContentSpec
            .json(() -> ctx.render(Jackson.json(new ViolationReport(constraintViolationException.getConstraintViolations()))))
            .html(() -> ctx.clientError(HttpResponseStatus.UNPROCESSABLE_ENTITY.code()))
            .noMatch(() -> ctx.clientError(HttpResponseStatus.UNPROCESSABLE_ENTITY.code())));
    }

    @KeepProperties
    private static final class ViolationReport {
        public final Multimap<String, String> errors;

        private ViolationReport(Iterable<? extends ConstraintViolation<?>> constraintViolations) {
            // Groups messages by property path text, so two violations on name produce name mapped
            // to both messages. The result is a transformed view over the indexed multimap.
            this.errors = Multimaps.transformValues(
                Multimaps.index(constraintViolations, c -> c.getPropertyPath().toString()),
                c -> c.getMessage());
        }
    }
}
