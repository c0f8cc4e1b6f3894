/*
 * Encodes any enum constant by the name of its declaring class and the name of the constant.
 * Decoding loads that class and looks the constant up by name.
 */
package com.torronix.enterprise.testdistribution.broker.protocol.message.frame;

import com.torronix.enterprise.testdistribution.common.protocol.Codec;

/**
 * Writes an enum constant: its class and its name.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class EnumCodec {

    public static final Codec<Enum> INSTANCE = Codec.of(Enum.class, (codecs, output, value) -> {
        // getDeclaringClass, not getClass, names the enum type itself, even for constants that
        // have their own bodies.
        output.writeString(value.getDeclaringClass().getName());
        output.writeString(value.name());
    }, (codecs, input) -> {
        try {
            // Loads the class without initializing it, through this codec's own class loader. An
            // unknown class becomes an IllegalArgumentException, and Enum.valueOf throws the same
            // exception for an unknown constant name.
            return Enum.valueOf((Class) Class.forName(input.readString(), false, EnumCodec.class.getClassLoader()), input.readString());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    });

    private EnumCodec() {
    }
}
