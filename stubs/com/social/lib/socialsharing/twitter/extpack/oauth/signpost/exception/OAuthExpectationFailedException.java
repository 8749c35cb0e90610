/*
 * Stand-in for the OAuth part of a repackaged social-sharing library that no registry serves: it
 * joins the served oauth-signpost library (oauth.signpost) under the package names the app imports.
 */
package com.social.lib.socialsharing.twitter.extpack.oauth.signpost.exception;

public class OAuthExpectationFailedException extends oauth.signpost.exception.OAuthExpectationFailedException {
    public OAuthExpectationFailedException(String message) {
        super(message);
    }
}
