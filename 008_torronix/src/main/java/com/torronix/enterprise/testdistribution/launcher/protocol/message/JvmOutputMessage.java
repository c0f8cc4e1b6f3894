/*
 * Carries one piece of text together with the JVM stream it belongs to, standard output or
 * standard error. Its codec writes the channel and then the text, and reads them back in that
 * order to rebuild the message. Instances are immutable and can only be made through create.
 */
package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import com.torronix.enterprise.testdistribution.common.protocol.Codec;

/**
 * Output of the test JVM outside any test, or of the client shown as such.
 */
public final class JvmOutputMessage implements BrokerOutboundMessage {

    /**
     * The field order here is the wire format. The reader's casts run left to right, so they
     * consume channel first and text second.
     */
    public static final Codec<JvmOutputMessage> INSTANCE = Codec.of(JvmOutputMessage.class, (codecs, output, message) -> {
        codecs.writeObject(output, message.channel);
        codecs.writeObject(output, message.text);
    }, (codecs, input) -> new JvmOutputMessage((JvmOutputChannel.Channel) codecs.readObject(input), (String) codecs.readObject(input)));

    /**
     * Says which of the two streams the text came from.
     */
    private final JvmOutputChannel.Channel channel;
    /**
     * The text exactly as given to create.
     */
    private final String text;

    private JvmOutputMessage(JvmOutputChannel.Channel channel, String text) {
        this.channel = channel;
        this.text = text;
    }

    public static JvmOutputMessage create(JvmOutputChannel.Channel channel, String text) {
        return new JvmOutputMessage(channel, text);
    }

    public JvmOutputChannel.Channel getChannel() {
        return channel;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return "JvmOutputMessage{" + channel + ", " + text + "}";
    }
}
