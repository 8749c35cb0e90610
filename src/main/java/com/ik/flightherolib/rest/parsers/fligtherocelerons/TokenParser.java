/*
 * Returns the token from a "success" response. It returns null when the result is anything else or
 * the token is absent or JSON null. Unlike ResultParser it logs the node and stores nothing.
 */
package com.ik.flightherolib.rest.parsers.fligtherocelerons;

import com.apihelper.parsers.JsonParser;
import com.apihelper.utils.L;
import com.fasterxml.jackson.databind.JsonNode;

public class TokenParser extends JsonParser<String> {

    @Override
    public String parse(JsonNode jsonNode) {
        L.log("ResultParser", jsonNode);
        if (jsonNode.path("result").asText().equals("success")) {
            if (jsonNode.hasNonNull("token")) {
                return jsonNode.get("token").asText();
            }
        }
        return null;
    }
}
