package com.torronix.ratpack.form;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Encodes objects as application/x-www-form-urlencoded bodies.
 */
public final class FormEncoder {

    private FormEncoder() {
    }

    /**
     * Each property that the mapper writes becomes one name=value pair, in the mapper's order;
     * null properties are left out, and nested values are sent as their JSON text.
     */
    public static String encode(ObjectMapper mapper, Object object) {
        JsonNode tree = mapper.valueToTree(object);
        List<String> pairs = new ArrayList<>();
        tree.fields().forEachRemaining(field -> {
            JsonNode value = field.getValue();
            if (!value.isNull()) {
                String text = value.isValueNode() ? value.asText() : value.toString();
                pairs.add(URLEncoder.encode(field.getKey(), StandardCharsets.UTF_8) + "=" + URLEncoder.encode(text, StandardCharsets.UTF_8));
            }
        });
        return String.join("&", pairs);
    }
}
