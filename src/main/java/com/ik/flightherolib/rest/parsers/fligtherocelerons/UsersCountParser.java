/*
 * Returns users_joined from a successful response and 0 otherwise. Because it delegates to
 * ResultParser, a success also saves any token and refresh values to preferences.
 */
package com.ik.flightherolib.rest.parsers.fligtherocelerons;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;

public class UsersCountParser extends JsonParser<Integer> {

    @Override
    public Integer parse(JsonNode jsonNode) {
        ResultParser resultParser = new ResultParser();
        if (resultParser.parse(jsonNode)) {
            return jsonNode.path("users_joined").asInt();
        }
        return 0;
    }
}
