/*
 * Rewrites a Jackson tree in place, swapping integral hash values for the strings a HashMappings
 * instance resolves. replaceHashes walks the tree breadth-first with a queue of JsonTraversalNode
 * wrappers, because a bare JsonNode knows neither the field name it was reached by nor its parent.
 * Arrays under known field names have their elements replaced, and any integer field named
 * filePathHash is replaced in its parent object. Hashes the mappings don't know stay as numbers.
 */
package com.torronix.enterprise.testacceleration.client.selection;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.JsonNode;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.node.ArrayNode;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.node.ObjectNode;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.node.TextNode;

import java.util.ArrayDeque;
import java.util.Optional;
import java.util.Queue;
import java.util.function.Function;

/**
 * Replaces numeric file path and class name hashes in a JSON tree with their resolved values.
 */
public class JsonHashReplacer {

    public static void replaceHashes(JsonNode root, HashMappings resolver) {
        Queue<JsonTraversalNode> queue = new ArrayDeque<>();
        queue.add(new JsonTraversalNode(root));

        while (!queue.isEmpty()) {
            JsonTraversalNode current = queue.remove();

            JsonNode node = current.node;
            // A named array is handled as a whole and not descended into. Other arrays enqueue
            // their elements under the placeholder name, which never matches a case or
            // filePathHash.
            if (node.isArray()) {
                ArrayNode arrayNode = (ArrayNode) node;
                switch (current.name) {
                    case "testClassHashes":
                        replaceArrayHashes(arrayNode, resolver::findClassName);
                        continue;

                    case "buildInputs":
                    case "externalInputs":
                    case "workspaceInputs":
                    case "sourcesAddedInNextChange":
                    case "dependenciesAddedInNextChange":
                    case "configsAddedInNextChange":
                    case "resourcesAddedInNextChange":
                    case "buildInputsAffectedByNextChange":
                    case "externalInputsAffectedByNextChange":
                    case "workspaceInputsAffectedByNextChange":
                        replaceArrayHashes(arrayNode, resolver::findFilePath);
                        continue;

                    default:
                        node.iterator().forEachRemaining(element -> queue.add(new JsonTraversalNode(element, current)));
                        continue;
                }

            } else if (node.isValueNode()) {
                // Named wrappers are created only from object fields, so a node named filePathHash
                // always has an object parent and the cast below holds.
                if (node.isIntegralNumber() && current.hasName("filePathHash") && current.parent != null) {
                    ObjectNode parentNode = (ObjectNode) current.parent.node;
                    // The field is replaced only when the hash resolves. This node has already
                    // left the queue, so the swap does not disturb the walk.
                    resolver.findFilePath(node.asLong())
                            .map(s -> parentNode.replace(current.name, new TextNode(s)));
                }
            }

            // For object nodes this enqueues every field with its name. Value nodes and arrays
            // have no fields, so nothing is added for them.
            node.fields().forEachRemaining(entry -> queue.add(new JsonTraversalNode(entry.getKey(), entry.getValue(), current)));
        }
    }

    /**
     * Elements that are not integral numbers, or whose hash does not resolve, are left untouched.
     * Resolved ones become text at the same index.
     */
    private static void replaceArrayHashes(ArrayNode array, Function<Long, Optional<String>> resolveHash) {
        for (int i = 0; i < array.size(); ++i) {
            JsonNode child = array.get(i);
            if (child.isIntegralNumber()) {
                Optional<String> resolved = resolveHash.apply(child.asLong());
                if (resolved.isPresent()) {
                    array.set(i, resolved.get());
                }
            }
        }
    }

    private static final class JsonTraversalNode {
        private final String name;
        private final JsonNode node;
        private final JsonTraversalNode parent;

        private JsonTraversalNode(JsonNode node) {
            this("__DUMMY__", node, null);
        }

        private JsonTraversalNode(JsonNode node, JsonTraversalNode parent) {
            this("__DUMMY__", node, parent);
        }

        private JsonTraversalNode(String name, JsonNode node, JsonTraversalNode parent) {
            this.name = name;
            this.node = node;
            this.parent = parent;
        }

        private boolean hasName(String name) {
            return this.name.equals(name);
        }
    }
}
