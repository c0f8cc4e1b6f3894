/*
 * Provides a Rocker model that renders to nothing. Its doRender ignores its arguments and returns
 * one shared output that drops every write. buildTemplate throws UnsupportedOperationException
 * instead of building a template. NullRockerOutput reports RAW content in UTF-8.
 */
package com.torronix.ratpack.template;

import com.fizzed.rocker.ContentType;
import com.fizzed.rocker.RenderingException;
import com.fizzed.rocker.RockerOutput;
import com.fizzed.rocker.RockerOutputFactory;
import com.fizzed.rocker.RockerTemplateCustomizer;
import com.fizzed.rocker.runtime.AbstractRockerOutput;
import com.fizzed.rocker.runtime.DefaultRockerModel;
import com.fizzed.rocker.runtime.DefaultRockerTemplate;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class EmptyTemplateModel extends DefaultRockerModel {
    /**
     * The constructor is private, so this shared instance is the only one.
     */
    public static final EmptyTemplateModel INSTANCE = new EmptyTemplateModel();

    private EmptyTemplateModel() {
    }

    @Override
    protected RockerOutput doRender(DefaultRockerTemplate context, RockerOutputFactory outputFactory, RockerTemplateCustomizer templateCustomizer) throws RenderingException {
        return NullRockerOutput.EMPTY;
    }

    @Override
    protected DefaultRockerTemplate buildTemplate() throws RenderingException {
        throw new UnsupportedOperationException();
    }

    // Output that discards everything written to it
    private static class NullRockerOutput extends AbstractRockerOutput {
        /**
         * One instance can be shared because it holds no written data.
         */
        public static final NullRockerOutput EMPTY = new NullRockerOutput();

        NullRockerOutput() {
            // The byte length starts at 0, and the write methods below return this without
            // changing it.
            super(ContentType.RAW, StandardCharsets.UTF_8, 0);
        }

        public NullRockerOutput writeString(String string) throws IOException {
            return this;
        }

        public NullRockerOutput writeBytes(byte[] bytes) throws IOException {
            return this;
        }

        /**
         * Both w overloads delegate to write methods that discard their input and return this
         * unchanged.
         */
        @Override
        public RockerOutput w(byte[] bytes) throws IOException {
            return writeBytes(bytes);
        }

        @Override
        public RockerOutput w(String string) throws IOException {
            return writeString(string);
        }
    }
}
