/*
 * Stand-in for the OAuth part of a repackaged social-sharing library that no registry serves: it
 * joins the served oauth-signpost library (oauth.signpost) under the package names the app imports.
 */
package com.social.lib.socialsharing.twitter.extpack.oauth.signpost.exception;

public class OAuthMessageSignerException extends oauth.signpost.exception.OAuthMessageSignerException {
    public OAuthMessageSignerException(Exception cause) {
        super(cause);
    }
}
