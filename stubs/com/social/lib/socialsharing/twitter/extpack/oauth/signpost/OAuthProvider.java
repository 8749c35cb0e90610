/*
 * Stand-in for the OAuth part of a repackaged social-sharing library that no registry serves: it
 * joins the served oauth-signpost library (oauth.signpost) under the package names the app imports.
 */
package com.social.lib.socialsharing.twitter.extpack.oauth.signpost;

import com.social.lib.socialsharing.twitter.extpack.oauth.signpost.exception.OAuthCommunicationException;
import com.social.lib.socialsharing.twitter.extpack.oauth.signpost.exception.OAuthExpectationFailedException;
import com.social.lib.socialsharing.twitter.extpack.oauth.signpost.exception.OAuthMessageSignerException;
import com.social.lib.socialsharing.twitter.extpack.oauth.signpost.exception.OAuthNotAuthorizedException;

public interface OAuthProvider extends oauth.signpost.OAuthProvider {
    @Override
    String retrieveRequestToken(oauth.signpost.OAuthConsumer consumer, String callbackUrl, String... customOAuthParams)
            throws OAuthMessageSignerException, OAuthNotAuthorizedException, OAuthExpectationFailedException, OAuthCommunicationException;

    @Override
    void retrieveAccessToken(oauth.signpost.OAuthConsumer consumer, String oauthVerifier, String... customOAuthParams)
            throws OAuthMessageSignerException, OAuthNotAuthorizedException, OAuthExpectationFailedException, OAuthCommunicationException;
}
