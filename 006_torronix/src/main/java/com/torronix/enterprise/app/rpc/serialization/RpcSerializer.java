/*
 * Converts objects to and from JSON or Smile bytes, validating each object before writing and
 * after reading. Public methods pick a Format and delegate to a shared write path (writeBuffer,
 * writeString) or read path (readValidated, then readBuffer or readString). Jackson failures are
 * wrapped in SerializationException or DeserializationException. Validation failures are not
 * wrapped, because validation runs outside those try blocks. The static INSTANCE is the only
 * instance, and Format holds one configured mapper per format, so all callers share them.
 */
package com.torronix.enterprise.app.rpc.serialization;

import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.dataformat.smile.SmileFactory;
import com.fasterxml.jackson.datatype.guava.GuavaModule;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.fasterxml.jackson.module.blackbird.BlackbirdModule;
import com.fasterxml.jackson.module.paramnames.ParameterNamesModule;
import com.google.common.reflect.TypeToken;
import com.torronix.enterprise.value.json.CustomModule;
import com.torronix.ratpack.json.JacksonModule;
import com.torronix.ratpack.validation.ValidationSupport;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.base64.Base64;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.validation.ConstraintViolationException;

/**
 * A serializer/deserializer combo for the RPC layer. It can serialize/deserialize objects to bytes, using either Json or Smile Json format.
 */
public class RpcSerializer {

    private final ValidationSupport validator;

    private RpcSerializer() {
        this.validator = new ValidationSupport();
    }

    /**
     * The private constructor leaves this as the single instance, which RpcSerializerModule binds
     * for injection.
     */
    public static final RpcSerializer INSTANCE = new RpcSerializer();

    public ByteBuf toJson(Object object, ByteBufAllocator allocator) throws SerializationException, ConstraintViolationException {
        return writeBuffer(object, Format.JSON.writer, allocator);
    }

    public String toJsonString(Object object) throws SerializationException, ConstraintViolationException {
        return writeString(object, Format.JSON.writer);
    }

    private String writeString(Object object, ObjectWriter writer) {
        validator.validateOrThrow(object);
        try {
            return writer.writeValueAsString(object);
        } catch (Exception e) {
            throw new SerializationException(e);
        }
    }

    public ByteBuf toSmile(Object object, ByteBufAllocator allocator) throws SerializationException, ConstraintViolationException {
        return writeBuffer(object, Format.SMILE.writer, allocator);
    }

    /**
     * Both intermediate buffers are released in finally blocks even if encoding fails, so only the
     * String escapes. Passing false means no line breaks are inserted.
     */
    public String toSmileBase64(Object object, ByteBufAllocator allocator) {
        ByteBuf smile = toSmile(object, allocator);
        try {
            ByteBuf base64 = Base64.encode(smile, false);
            try {
                // Base64 output is pure ASCII, so ISO_8859_1 maps each byte to exactly one
                // character.
                return base64.toString(StandardCharsets.ISO_8859_1);
            } finally {
                base64.release();
            }
        } finally {
            smile.release();
        }
    }

    public <T> T fromSmileBase64(TypeToken<T> type, String base64String) {
        // The string is copied into a fresh buffer; fromSmile reads the decoded buffer but does
        // not release it, which the finally blocks do.
        ByteBuf base64 = Unpooled.copiedBuffer(base64String, StandardCharsets.US_ASCII);
        try {
            ByteBuf smile = Base64.decode(base64);
            try {
                return fromSmile(type, smile);
            } finally {
                smile.release();
            }
        } finally {
            base64.release();
        }
    }

    /**
     * On success the caller owns the returned buffer and must release it.
     */
    private ByteBuf writeBuffer(Object object, ObjectWriter writer, ByteBufAllocator allocator) throws SerializationException, ConstraintViolationException {
        validator.validateOrThrow(object);

        // The buffer grows as the writer streams into it.
        ByteBuf bytes = allocator.buffer();
        OutputStream outputStream = new ByteBufOutputStream(bytes);
        try {
            writer.writeValue(outputStream, object);
        } catch (Exception e) {
            // Released before rethrowing so a partly written buffer does not leak.
            bytes.release();
            throw new SerializationException(e);
        }
        return bytes;
    }

    public <T> T fromJson(TypeToken<T> type, ByteBuf content) throws DeserializationException, ConstraintViolationException {
        return readValidated(type, content, Format.JSON.mapper);
    }

    public <T> T fromJsonString(TypeToken<T> type, String content) throws DeserializationException, ConstraintViolationException {
        return readValidated(type, content, Format.JSON.mapper);
    }

    public <T> T fromSmile(TypeToken<T> type, ByteBuf content) throws DeserializationException, ConstraintViolationException {
        return readValidated(type, content, Format.SMILE.mapper);
    }

    /**
     * Validation runs after parsing, so well-formed input that breaks a constraint throws
     * ConstraintViolationException rather than DeserializationException.
     */
    private <T> T readValidated(TypeToken<T> type, ByteBuf content, ObjectMapper mapper) throws DeserializationException, ConstraintViolationException {
        T object = readBuffer(type, content, mapper);
        validator.validateOrThrow(object);
        return object;
    }

    private <T> T readValidated(TypeToken<T> type, String content, ObjectMapper mapper) throws DeserializationException, ConstraintViolationException {
        T object = readString(type, content, mapper);
        validator.validateOrThrow(object);
        return object;
    }

    private <T> T readBuffer(TypeToken<T> type, ByteBuf content, ObjectMapper mapper) {
        // Reading advances content's reader index; content is not released here and stays owned by
        // the caller.
        InputStream inputStream = new ByteBufInputStream(content);
        try {
            return mapper.readValue(inputStream, constructJavaType(type, mapper));
        } catch (Exception e) {
            throw new DeserializationException(e);
        }
    }

    private <T> T readString(TypeToken<T> type, String content, ObjectMapper mapper) {
        try {
            return mapper.readValue(content, constructJavaType(type, mapper));
        } catch (Exception e) {
            throw new DeserializationException(e);
        }
    }

    /**
     * Using the token's full Type keeps generic arguments. For example, TypeToken<List<Foo>>
     * becomes List of Foo instead of a raw List.
     */
    private <T> JavaType constructJavaType(TypeToken<T> returnType, ObjectMapper mapper) {
        return mapper.getTypeFactory().constructType(returnType.getType());
    }

    /**
     * Each constant is created once at class initialisation, holding a configured mapper and a
     * writer that every call shares.
     */
    private enum Format {
        JSON(new ObjectMapper()),
        SMILE(new ObjectMapper(new SmileFactory()));

        private final ObjectMapper mapper;
        private final ObjectWriter writer;

        Format(ObjectMapper mapper) {
            this.mapper = configure(mapper);
            // configure returns the same mapper it was given, so taking writer() afterwards
            // captures the finished configuration; taking it earlier would miss those settings.
            this.writer = mapper.writer();
        }

        /**
         * Both formats get identical settings, so a type maps the same way in JSON and Smile.
         * Objects without properties serialize as empty. Input missing a constructor parameter is
         * rejected. Date timestamps are read and written without nanosecond fractions.
         * ParameterNamesModule lets constructors bind fields by parameter name.
         */
        private static ObjectMapper configure(ObjectMapper mapper) {
            return mapper.setDefaultPrettyPrinter(new DefaultPrettyPrinter())
                    .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
                    .enable(DeserializationFeature.FAIL_ON_MISSING_CREATOR_PROPERTIES)
                    .disable(SerializationFeature.WRITE_DATE_TIMESTAMPS_AS_NANOSECONDS)
                    .disable(DeserializationFeature.READ_DATE_TIMESTAMPS_AS_NANOSECONDS)
                    .registerModule(new JacksonModule())
                    .registerModule(new JavaTimeModule())
                    .registerModule(new Jdk8Module())
                    .registerModule(new BlackbirdModule())
                    .registerModule(new CustomModule())
                    .registerModule(new GuavaModule())
                    .registerModule(new ParameterNamesModule());
        }
    }

}
