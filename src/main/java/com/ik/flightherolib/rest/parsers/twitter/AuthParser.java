/*
 * Turns a JSON token response into an Authenticated holder, copying token_type and access_token as
 * text when they are present; a field missing from the JSON stays null.
 */
package com.ik.flightherolib.rest.parsers.twitter;

import android.text.TextUtils;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;

public class AuthParser extends JsonParser<AuthParser.Authenticated> {

    @Override
    public Authenticated parse(JsonNode rootNode) {
        Authenticated authenticated = new Authenticated();
        if(rootNode.has("token_type")) authenticated.tokenType = rootNode.path("token_type").asText();
        if(rootNode.has("access_token")) authenticated.accessToken = rootNode.path("access_token").asText();
        return authenticated;
    }

    /**
     * Non-static inner class, so each instance belongs to the AuthParser that created it in parse.
     */
    public class Authenticated {
        public String tokenType;
        public String accessToken;

        @Override
        public String toString() {
            return "Authenticated{" +
                    "tokenType='" + tokenType + '\'' +
                    ", accessToken='" + accessToken + '\'' +
                    '}';
        }

        /**
         * Returns true only when both tokenType and accessToken are non-empty strings; null counts
         * as empty for TextUtils.
         */
        public boolean isEmpty() {
            return !TextUtils.isEmpty(tokenType) && !TextUtils.isEmpty(accessToken);
        }
    }

}
