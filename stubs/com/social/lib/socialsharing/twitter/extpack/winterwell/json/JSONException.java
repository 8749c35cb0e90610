/*
 * Stand-in for the JSON part of a repackaged social-sharing library that no registry serves: the
 * same calls on top of the platform org.json classes, failing with an unchecked JSONException.
 */
package com.social.lib.socialsharing.twitter.extpack.winterwell.json;

public class JSONException extends RuntimeException {
    public JSONException(String message) {
        super(message);
    }

    public JSONException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
