/*
 * Deserializes a server SslContext from configuration. When the node names a selfSignedCertHost,
 * it generates a new self-signed certificate for that host; otherwise Ratpack's Netty deserializer
 * handles the node.
 */
package com.torronix.ratpack.bootstrap;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.node.ObjectNode;

import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.ssl.util.SelfSignedCertificate;

import java.io.IOException;
import java.security.cert.CertificateException;

import ratpack.config.internal.module.NettySslContextDeserializer;
import ratpack.util.Exceptions;

public class SslContextDeserializer extends NettySslContextDeserializer {

    @Override
    public SslContext deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {

        // The whole object is read as a tree so the field can be checked first and the node
        // replayed afterwards.
        ObjectNode node = jp.readValueAsTree();

        String selfSignedCertHost = node.path("selfSignedCertHost").asText(null);
        if (selfSignedCertHost == null) {
            JsonParser treeParser = node.traverse(jp.getCodec());
            // Moves the fresh parser onto the object's first token, where the original parser
            // stood when this method was called.
            treeParser.nextToken();
            return super.deserialize(treeParser, ctxt);
        } else {
            try {
                SelfSignedCertificate cert = new SelfSignedCertificate(selfSignedCertHost);
                return SslContextBuilder.forServer(cert.key(), cert.cert()).build();
            } catch (CertificateException certificateException) {
                throw Exceptions.uncheck(certificateException);
            }
        }
    }
}
