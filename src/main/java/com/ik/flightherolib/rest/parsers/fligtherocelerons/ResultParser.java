/*
 * Reports whether a response's "result" field is exactly "success". On success it stores the token
 * and refresh values in UserPreferences under "tmp_token" and "tmp_refresh". Any other or missing
 * result returns false and saves nothing.
 */
package com.ik.flightherolib.rest.parsers.fligtherocelerons;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.utils.UserPreferences;

public class ResultParser extends JsonParser<Boolean> {


    @Override
    public Boolean parse(JsonNode jsonNode) {
        if (jsonNode.path("result").asText().equals("success")) {
            // hasNonNull rejects both absent fields and JSON nulls, so in those cases no value is
            // written by this call.
            if (jsonNode.hasNonNull("token")) {
                UserPreferences.saveParamsData("tmp_token", jsonNode.get("token").asText());
            }
            if (jsonNode.hasNonNull("refresh")) {
                UserPreferences.saveParamsData("tmp_refresh", jsonNode.get("refresh").asText());
            }
            return true;
        } else {
            return false;
        }
    }

}
