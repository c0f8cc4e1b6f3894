/*
 * Asks a subscription's client for a file identified by its content hash, along with a token
 * string used for the upload. The hash travels as its plain string value and is rebuilt with
 * ContentHash.of on decode.
 */
package com.torronix.enterprise.testdistribution.broker.protocol.message.frame;

import com.torronix.enterprise.testdistribution.broker.protocol.message.tag.SubscriptionId;
import com.torronix.enterprise.testdistribution.common.hashing.ContentHash;
import com.torronix.enterprise.testdistribution.common.protocol.Codec;

/**
 * The broker asks a subscription's client for an input file by its content hash; the token is
 * the address the client uploads it to.
 */
public final class RequestFileCommand implements BrokerResponseMessage {

    public static final Codec<RequestFileCommand> INSTANCE = Codec.of(RequestFileCommand.class, (codecs, output, message) -> {
        codecs.writeObject(output, message.subscriptionId);
        // Writing the hash's string value, not the ContentHash object, means the table needs only
        // a String codec for it. The decoder must rebuild the hash with ContentHash.of at the same
        // position, between the subscription id and the token.
        codecs.writeObject(output, message.contentHash.getValue());
        codecs.writeObject(output, message.token);
    }, (codecs, input) -> new RequestFileCommand((SubscriptionId) codecs.readObject(input), ContentHash.of((String) codecs.readObject(input)), (String) codecs.readObject(input)));

    private final SubscriptionId subscriptionId;
    private final ContentHash contentHash;
    private final String token;

    private RequestFileCommand(SubscriptionId subscriptionId, ContentHash contentHash, String token) {
        this.subscriptionId = subscriptionId;
        this.contentHash = contentHash;
        this.token = token;
    }

    public static RequestFileCommand of(SubscriptionId subscriptionId, ContentHash contentHash, String token) {
        return new RequestFileCommand(subscriptionId, contentHash, token);
    }

    @Override
    public SubscriptionId getSubscriptionId() {
        return subscriptionId;
    }

    public ContentHash getContentHash() {
        return contentHash;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        // The token is left out of the string form, so logging the message does not print it.
        return "RequestFileCommand{" + subscriptionId + ", " + contentHash + "}";
    }
}
