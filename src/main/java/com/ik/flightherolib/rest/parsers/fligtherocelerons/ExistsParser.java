/*
 * Returns true only when ResultParser reports success and the "user" field reads exactly "exists";
 * any other case gives false.
 */
package com.ik.flightherolib.rest.parsers.fligtherocelerons;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;

public class ExistsParser extends JsonParser<Boolean> {

    @Override
    public Boolean parse(JsonNode result) {

        boolean success = new ResultParser().parse(result);

        if (success) {
            if (result.path(Keys.USER).asText().equals(Keys.EXISTS))
                return true;
        }
        return false;
    }

}
