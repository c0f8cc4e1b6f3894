package com.torronix.scan.copy.rpc;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;
import com.google.common.primitives.Longs;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import com.torronix.enterprise.message.Message;
import com.torronix.scan.server.serialization.Format;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

@Generated(from = "ScanCopyOut_1", generator = "Immutables")
@SuppressFBWarnings
@ParametersAreNonnullByDefault
public final class ScanCopyOut {
    private ScanCopyOut() {}

    @Generated(from = "ScanCopyOut_1.Request", generator = "Immutables")
    @Immutable
    @CheckReturnValue
    public static final class Request2
            implements ScanCopyListService.Request2{
        private final long pubId;
        private final @Nullable Format format;

        private Request2(long pubId, @Nullable Format format) {
            this.pubId = pubId;
            this.format = format;
        }

        @Override
        @JsonProperty("pubId")
        public long getPubId() {
            return pubId;
        }

        /**
         * @return The value of the {@code format} attribute
         */
        @Override
        @JsonProperty("format")
        public Optional<Format> getBuild() {
            return Optional.ofNullable(format);
        }

        /**
         * Copy the current immutable object with a value for the {@link ScanCopyListService.Request2#getPubId() pubId} attribute.
         *
         * @param value A new value for pubId
         * @return A modified copy of the {@code this} object
         */
        public final Request2 withPubId(long value) {
            if (this.pubId == value) return this;
            return new Request2(value, format);
        }

        /**
         * Copy the current immutable object with a value for the {@link ScanCopyListService.Request2#getBuild() format} attribute.
         *
         * @param value A new value for format
         * @return A modified copy of the {@code this} object
         */
        public final Request2 withFormat(Format value) {
            Format newValue = Objects.requireNonNull(value, "format");
            if (this.format == newValue) return this;
            return new Request2(pubId, newValue);
        }

        /**
         * Copy the current immutable object by setting a <i>present</i> value for the optional {@link ScanCopyListService.Request2#getBuild() format} attribute.
         *
         * @param optional A value for format
         * @return A modified copy of {@code this} object
         */
        public final Request2 withFormat(Optional<? extends Format> optional) {
            Format value = optional.orElse(null);
            if (Objects.equals(this.format, value)) return this;
            return new Request2(pubId, value);
        }

        @Override
        public boolean equals(@Nullable Object another) {
            if (this == another) return true;
            return another instanceof Request2
                    && equalTo((Request2) another);
        }

        private boolean equalTo(Request2 another) {
            return pubId == another.pubId
                    && Objects.equals(format, another.format);
        }

        /**
         * Computes a hash code from attributes: {@code pubId}, {@code format}.
         * @return hashCode value
         */
        @Override
        public int hashCode() {
            int h = 5381;
            h += (h << 5) + Longs.hashCode(pubId);
            h += (h << 5) + Objects.hashCode(format);
            return h;
        }

        /**
         * Prints the immutable value {@code Request} with attribute values.
         * @return A string representation of the value
         */
        @Override
        public String toString() {
            return MoreObjects.toStringHelper("Request")
                    .omitNullValues()
                    .add("pubId", pubId)
                    .add("format", format)
                    .toString();
        }

        /**
         * Utility type used to correctly read immutable object from JSON representation.
         * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
         */
        @Deprecated
        @JsonDeserialize
        @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
        @Generated(from = "ScanCopyOut_1.Request", generator = "Immutables")
        static final class RequestJson
                implements ScanCopyListService.Request2 {
            long pubId;
            boolean pubIdSet;
            @Nullable
            Optional<Format> format = Optional.empty();

            @JsonProperty("pubId")
            public void setPubId(long pubId) {
                this.pubId = pubId;
                this.pubIdSet = true;
            }

            @JsonProperty("format")
            public void setFormat(Optional<Format> format) {
                this.format = format;
            }

            @Override
            public long getPubId() { throw new UnsupportedOperationException(); }
            @Override
            public Optional<Format> getBuild() { throw new UnsupportedOperationException(); }
        }

        /**
         * @param json A JSON-bindable data structure
         * @return An immutable value type, filled from given JSON data
         * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
         */
        @Deprecated
        @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
        static Request2 fromJson(RequestJson json) {
            RequestBuilder builder = Request2.builder();
            if (json.pubIdSet) {
                builder.pubId(json.pubId);
            }
            if (json.format != null) {
                builder.format(json.format);
            }
            return builder.build();
        }

        /**
         * Creates an immutable copy of a {@link ScanCopyListService.Request2} value.
         * Uses accessors to get values to initialize the new immutable instance.
         * If an instance is already immutable, it is returned as is.
         * @param instance The instance to copy
         * @return A copied immutable Request instance
         */
        public static Request2 copyOf(ScanCopyListService.Request2 instance) {
            if (instance instanceof Request2) {
                return (Request2) instance;
            }
            return Request2.builder()
                    .from(instance)
                    .build();
        }

        /**
         * Creates a builder for {@link Request2 Request}.
         * <pre>
         * Request2 request =
         *     Request2.builder()
         *         .pubId(long) // required {@link ScanCopyListService.Request2#getPubId() pubId}
         *         .format(Format) // optional {@link ScanCopyListService.Request2#getBuild() format}
         *         .build();
         * </pre>
         * @return A new Request builder
         */
        public static RequestBuilder builder() {
            return new RequestBuilder();
        }

        /**
         * Builds instances of {@link Request2 Request}.
         * Initialize attributes and then invoke the {@link #build()} method to create an
         * immutable instance.
         * <p><em>{@code RequestBuilder} is not thread-safe and generally should not be stored in a field or collection,
         * but instead used immediately to create instances.</em>
         */
        @Generated(from = "ScanCopyOut_1.Request", generator = "Immutables")
        @NotThreadSafe
        public static final class RequestBuilder
                implements ScanCopyListService.Request2.Builder {
            private static final long serialVersionUID = 1L;
            private long initBits = 0x1L;

            private long pubId;
            private @Nullable Format format;

            private RequestBuilder() {
            }

            /**
             * Fill a builder with attribute values from the provided {@code com.torronix.scan.copy.rpc.ScanCopyListService.Request2} instance.
             * @param instance The instance from which to copy values
             * @return {@code this} builder for use in a chained invocation
             */
            @CanIgnoreReturnValue
            public final RequestBuilder from(ScanCopyListService.Request2 instance) {
                Objects.requireNonNull(instance, "instance");
                pubId(instance.getPubId());
                Optional<Format> formatOptional = instance.getBuild();
                if (formatOptional.isPresent()) {
                    format(formatOptional);
                }
                return this;
            }

            /**
             * Initializes the value for the {@link ScanCopyListService.Request2#getPubId() pubId} attribute.
             * @param pubId The value for pubId
             * @return {@code this} builder for use in a chained invocation
             */
            @JsonProperty("pubId")
            @CanIgnoreReturnValue
            public final RequestBuilder pubId(long pubId) {
                this.pubId = pubId;
                initBits &= ~0x1L;
                return this;
            }

            /**
             * Initializes the value for the {@link ScanCopyListService.Request2#getBuild() format} attribute.
             * @param format The value for format
             * @return {@code this} builder for use in a chained invocation
             */
            @CanIgnoreReturnValue
            public final RequestBuilder format(Format format) {
                this.format = Objects.requireNonNull(format, "format");
                return this;
            }

            /**
             * Initializes the optional value {@link ScanCopyListService.Request2#getBuild() format} to format.
             * @param format The value for format
             * @return {@code this} builder for use in a chained invocation
             */
            @JsonProperty("format")
            @CanIgnoreReturnValue
            public final RequestBuilder format(Optional<? extends Format> format) {
                this.format = format.orElse(null);
                return this;
            }

            /**
             * Builds a new {@link Request2 Request}.
             *
             * @return An immutable instance of Request
             * @throws java.lang.IllegalStateException if any required attributes are missing
             */
            public Request2 build() {
                if (initBits != 0) {
                    throw new IllegalStateException(formatRequiredAttributesMessage());
                }
                return new Request2(pubId, format);
            }

            private String formatRequiredAttributesMessage() {
                List<String> attributes = new ArrayList<>();
                if ((initBits & 0x1L) != 0) attributes.add("pubId");
                return "Cannot build Request, some of required attributes are not set " + attributes;
            }

            @Override
            public Message buildMessage() {
                return build();
            }
        }
    }

    @Generated(from = "ScanCopyOut_1.Response", generator = "Immutables")
    @Immutable
    @CheckReturnValue
    public static final class Response2
            implements ScanCopyListService.Response2{
        private final @Nullable ScanCopyListService.Response2.FailureReason failure;
        private final @Nullable Format format;
        private final @Nullable Instant deletedAt;

        private Response2(
                @Nullable ScanCopyListService.Response2.FailureReason failure,
                @Nullable Format format,
                @Nullable Instant deletedAt) {
            this.failure = failure;
            this.format = format;
            this.deletedAt = deletedAt;
        }

        @Override
        @JsonProperty("failure")
        public Optional<ScanCopyListService.Response2.FailureReason> getPubId() {
            return Optional.ofNullable(failure);
        }

        /**
         * @return The value of the {@code format} attribute
         */
        @Override
        @JsonProperty("format")
        public Optional<Format> getBuild() {
            return Optional.ofNullable(format);
        }

        /**
         * @return The value of the {@code deletedAt} attribute
         */
        @Override
        @JsonProperty("deletedAt")
        public Optional<Instant> getBefore() {
            return Optional.ofNullable(deletedAt);
        }

        /**
         * Copy the current immutable object with a value for the {@link ScanCopyListService.Response2#getPubId() failure} attribute.
         *
         * @param value A new value for failure
         * @return A modified copy of the {@code this} object
         */
        public final Response2 withFailure(ScanCopyListService.Response2.FailureReason value) {
            ScanCopyListService.Response2.FailureReason newValue = Objects.requireNonNull(value, "failure");
            if (this.failure == newValue) return this;
            return new Response2(newValue, this.format, this.deletedAt);
        }

        /**
         * Copy the current immutable object by setting a <i>present</i> value for the optional {@link ScanCopyListService.Response2#getPubId() failure} attribute.
         *
         * @param optional A value for failure
         * @return A modified copy of {@code this} object
         */
        public final Response2 withFailure(Optional<? extends ScanCopyListService.Response2.FailureReason> optional) {
            ScanCopyListService.Response2.FailureReason value = optional.orElse(null);
            if (Objects.equals(this.failure, value)) return this;
            return new Response2(value, this.format, this.deletedAt);
        }

        /**
         * Copy the current immutable object with a value for the {@link ScanCopyListService.Response2#getBuild() format} attribute.
         *
         * @param value A new value for format
         * @return A modified copy of the {@code this} object
         */
        public final Response2 withFormat(Format value) {
            Format newValue = Objects.requireNonNull(value, "format");
            if (this.format == newValue) return this;
            return new Response2(this.failure, newValue, this.deletedAt);
        }

        /**
         * Copy the current immutable object by setting a <i>present</i> value for the optional {@link ScanCopyListService.Response2#getBuild() format} attribute.
         *
         * @param optional A value for format
         * @return A modified copy of {@code this} object
         */
        public final Response2 withFormat(Optional<? extends Format> optional) {
            Format value = optional.orElse(null);
            if (Objects.equals(this.format, value)) return this;
            return new Response2(this.failure, value, this.deletedAt);
        }

        /**
         * Copy the current immutable object with a value for the {@link ScanCopyListService.Response2#getBefore() deletedAt} attribute.
         *
         * @param value A new value for deletedAt
         * @return A modified copy of the {@code this} object
         */
        public final Response2 withDeletedAt(Instant value) {
            Instant newValue = Objects.requireNonNull(value, "deletedAt");
            if (this.deletedAt == newValue) return this;
            return new Response2(this.failure, this.format, newValue);
        }

        /**
         * Copy the current immutable object by setting a <i>present</i> value for the optional {@link ScanCopyListService.Response2#getBefore() deletedAt} attribute.
         *
         * @param optional A value for deletedAt
         * @return A modified copy of {@code this} object
         */
        public final Response2 withDeletedAt(Optional<? extends Instant> optional) {
            Instant value = optional.orElse(null);
            if (this.deletedAt == value) return this;
            return new Response2(this.failure, this.format, value);
        }

        @Override
        public boolean equals(@Nullable Object another) {
            if (this == another) return true;
            return another instanceof Response2
                    && equalTo((Response2) another);
        }

        private boolean equalTo(Response2 another) {
            return Objects.equals(failure, another.failure)
                    && Objects.equals(format, another.format)
                    && Objects.equals(deletedAt, another.deletedAt);
        }

        /**
         * Computes a hash code from attributes: {@code failure}, {@code format}, {@code deletedAt}.
         * @return hashCode value
         */
        @Override
        public int hashCode() {
            int h = 5381;
            h += (h << 5) + Objects.hashCode(failure);
            h += (h << 5) + Objects.hashCode(format);
            h += (h << 5) + Objects.hashCode(deletedAt);
            return h;
        }

        /**
         * Prints the immutable value {@code Response} with attribute values.
         * @return A string representation of the value
         */
        @Override
        public String toString() {
            return MoreObjects.toStringHelper("Response")
                    .omitNullValues()
                    .add("failure", failure)
                    .add("format", format)
                    .add("deletedAt", deletedAt)
                    .toString();
        }

        /**
         * Utility type used to correctly read immutable object from JSON representation.
         * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
         */
        @Deprecated
        @JsonDeserialize
        @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
        @Generated(from = "ScanCopyOut_1.Response", generator = "Immutables")
        static final class ResponseJson
                implements ScanCopyListService.Response2 {
            @Nullable
            Optional<ScanCopyListService.Response2.FailureReason> failure = Optional.empty();
            @Nullable
            Optional<Format> format = Optional.empty();
            @Nullable
            Optional<Instant> deletedAt = Optional.empty();

            @JsonProperty("failure")
            public void setFailure(Optional<ScanCopyListService.Response2.FailureReason> failure) {
                this.failure = failure;
            }

            @JsonProperty("format")
            public void setFormat(Optional<Format> format) {
                this.format = format;
            }

            @JsonProperty("deletedAt")
            public void setDeletedAt(Optional<Instant> deletedAt) {
                this.deletedAt = deletedAt;
            }

            @Override
            public Optional<ScanCopyListService.Response2.FailureReason> getPubId() { throw new UnsupportedOperationException(); }
            @Override
            public Optional<Format> getBuild() { throw new UnsupportedOperationException(); }
            @Override
            public Optional<Instant> getBefore() { throw new UnsupportedOperationException(); }
        }

        /**
         * @param json A JSON-bindable data structure
         * @return An immutable value type, filled from given JSON data
         * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
         */
        @Deprecated
        @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
        static Response2 fromJson(ResponseJson json) {
            ResponseBuilder builder = Response2.builder();
            if (json.failure != null) {
                builder.failure(json.failure);
            }
            if (json.format != null) {
                builder.format(json.format);
            }
            if (json.deletedAt != null) {
                builder.deletedAt(json.deletedAt);
            }
            return builder.build();
        }

        /**
         * Creates an immutable copy of a {@link ScanCopyListService.Response2} value.
         * Uses accessors to get values to initialize the new immutable instance.
         * If an instance is already immutable, it is returned as is.
         * @param instance The instance to copy
         * @return A copied immutable Response instance
         */
        public static Response2 copyOf(ScanCopyListService.Response2 instance) {
            if (instance instanceof Response2) {
                return (Response2) instance;
            }
            return Response2.builder()
                    .from(instance)
                    .build();
        }

        /**
         * Creates a builder for {@link Response2 Response}.
         * <pre>
         * Response2 response =
         *     Response2.builder()
         *         .failure(com.torronix.scan.copy.rpc.ScanCopyListService.Response2.FailureReason) // optional {@link ScanCopyListService.Response2#getPubId() failure}
         *         .format(com.torronix.scan.server.serialization.Format) // optional {@link ScanCopyListService.Response2#getBuild() format}
         *         .deletedAt(java.time.Instant) // optional {@link ScanCopyListService.Response2#getBefore() deletedAt}
         *         .build();
         * </pre>
         * @return A new Response builder
         */
        public static ResponseBuilder builder() {
            return new ResponseBuilder();
        }

        /**
         * Builds instances of {@link Response2 Response}.
         * Initialize attributes and then invoke the {@link #build()} method to create an
         * immutable instance.
         */
        @Generated(from = "ScanCopyOut_1.Response", generator = "Immutables")
        @NotThreadSafe
        public static final class ResponseBuilder implements ScanCopyListService.Response2.Builder {
            private @Nullable ScanCopyListService.Response2.FailureReason failure;
            private @Nullable Format format;
            private @Nullable Instant deletedAt;

            private ResponseBuilder() {
            }

            /**
             * Fill a builder with attribute values from the provided {@code com.torronix.scan.copy.rpc.ScanCopyListService.Response2} instance.
             * @param instance The instance from which to copy values
             * @return {@code this} builder for use in a chained invocation
             */
            @CanIgnoreReturnValue
            public final ResponseBuilder from(ScanCopyListService.Response2 instance) {
                Objects.requireNonNull(instance, "instance");
                Optional<ScanCopyListService.Response2.FailureReason> failureOptional = instance.getPubId();
                if (failureOptional.isPresent()) {
                    failure(failureOptional);
                }
                Optional<Format> formatOptional = instance.getBuild();
                if (formatOptional.isPresent()) {
                    format(formatOptional);
                }
                Optional<Instant> deletedAtOptional = instance.getBefore();
                if (deletedAtOptional.isPresent()) {
                    deletedAt(deletedAtOptional);
                }
                return this;
            }

            /**
             * Initializes the value for the {@link ScanCopyListService.Response2#getPubId() failure} attribute.
             * @param failure The value for failure
             * @return {@code this} builder for use in a chained invocation
             */
            @CanIgnoreReturnValue
            public final ResponseBuilder failure(ScanCopyListService.Response2.FailureReason failure) {
                this.failure = Objects.requireNonNull(failure, "failure");
                return this;
            }

            /**
             * Initializes the optional value {@link ScanCopyListService.Response2#getPubId() failure} to failure.
             * @param failure The value for failure
             * @return {@code this} builder for use in a chained invocation
             */
            @JsonProperty("failure")
            @CanIgnoreReturnValue
            public final ResponseBuilder failure(Optional<? extends ScanCopyListService.Response2.FailureReason> failure) {
                this.failure = failure.orElse(null);
                return this;
            }

            /**
             * Initializes the value for the {@link ScanCopyListService.Response2#getBuild() format} attribute.
             * @param format The value for format
             * @return {@code this} builder for use in a chained invocation
             */
            @CanIgnoreReturnValue
            public final ResponseBuilder format(Format format) {
                this.format = Objects.requireNonNull(format, "format");
                return this;
            }

            /**
             * Initializes the optional value {@link ScanCopyListService.Response2#getBuild() format} to format.
             * @param format The value for format
             * @return {@code this} builder for use in a chained invocation
             */
            @JsonProperty("format")
            @CanIgnoreReturnValue
            public final ResponseBuilder format(Optional<? extends Format> format) {
                this.format = format.orElse(null);
                return this;
            }

            /**
             * Initializes the value for the {@link ScanCopyListService.Response2#getBefore() deletedAt} attribute.
             * @param deletedAt The value for deletedAt
             * @return {@code this} builder for use in a chained invocation
             */
            @CanIgnoreReturnValue
            public final ResponseBuilder deletedAt(Instant deletedAt) {
                this.deletedAt = Objects.requireNonNull(deletedAt, "deletedAt");
                return this;
            }

            /**
             * Initializes the optional value {@link ScanCopyListService.Response2#getBefore() deletedAt} to deletedAt.
             * @param deletedAt The value for deletedAt
             * @return {@code this} builder for use in a chained invocation
             */
            @JsonProperty("deletedAt")
            @CanIgnoreReturnValue
            public final ResponseBuilder deletedAt(Optional<? extends Instant> deletedAt) {
                this.deletedAt = deletedAt.orElse(null);
                return this;
            }

            /**
             * Builds a new {@link Response2 Response}.
             *
             * @return An immutable instance of Response
             */
            public Response2 build() {
                return new Response2(failure, format, deletedAt);
            }

            @Override
            public Message buildMessage() {
                return build();
            }
        }
    }
}
