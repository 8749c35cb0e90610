/*
 * Returns the "user" text when ResultParser reports success; otherwise it returns the
 * Keys.NOT_EXIST sentinel instead of a user value.
 */
package com.ik.flightherolib.rest.parsers.fligtherocelerons;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;

public class CheckFriendResultParser extends JsonParser<String> {

    @Override
    public String parse(JsonNode result) {

        boolean success = new ResultParser().parse(result);

        if (success) {
            return result.path(Keys.USER).asText();
        }
        return Keys.NOT_EXIST;

    }
}
