/*
 * Stand-in for the com.apihelper HTTP helper library (not served by any registry): only the members
 * the app calls, written from its callers.
 */
package com.apihelper.parsers;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Turns a JSON answer into T. Subclasses override parse(JsonNode); left as it is, the tree itself
 * is the result.
 */
public abstract class JsonParser<T> {
    protected static final ObjectMapper MAPPER = new ObjectMapper();

    public T parse(byte[] data) throws IOException {
        JsonNode node = data == null || data.length == 0 ? MAPPER.missingNode() : MAPPER.readTree(data);
        return parse(node == null ? MAPPER.missingNode() : node);
    }

    public T parse(String data) throws IOException {
        return parse(data == null ? null : data.getBytes("UTF-8"));
    }

    @SuppressWarnings("unchecked")
    public T parse(JsonNode node) {
        return (T) node;
    }
}
