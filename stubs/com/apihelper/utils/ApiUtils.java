/*
 * Stand-in for the com.apihelper HTTP helper library (not served by any registry): only the members
 * the app calls, written from its callers.
 */
package com.apihelper.utils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;

/** Builds JSON bodies. */
public final class ApiUtils {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private ApiUtils() {
    }

    /** Alternating keys and values: toJsonObject("a", 1, "b", "x") is {"a":1,"b":"x"}. */
    public static ObjectNode toJsonObject(Object... keysAndValues) {
        ObjectNode node = MAPPER.createObjectNode();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            put(node, String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return node;
    }

    public static ObjectNode mapToJsonObject(Map<String, ?> map) {
        ObjectNode node = MAPPER.createObjectNode();
        if (map != null) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                put(node, entry.getKey(), entry.getValue());
            }
        }
        return node;
    }

    private static void put(ObjectNode node, String key, Object value) {
        if (value == null) {
            node.putNull(key);
        } else if (value instanceof JsonNode) {
            node.set(key, (JsonNode) value);
        } else if (value instanceof Boolean) {
            node.put(key, (Boolean) value);
        } else if (value instanceof Integer || value instanceof Long || value instanceof Short) {
            node.put(key, ((Number) value).longValue());
        } else if (value instanceof Number) {
            node.put(key, ((Number) value).doubleValue());
        } else if (value instanceof CharSequence) {
            node.put(key, value.toString());
        } else {
            node.set(key, MAPPER.valueToTree(value));
        }
    }
}
