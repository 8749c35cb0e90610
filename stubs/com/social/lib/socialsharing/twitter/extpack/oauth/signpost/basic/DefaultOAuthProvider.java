/*
 * Stand-in for the OAuth part of a repackaged social-sharing library that no registry serves: it
 * joins the served oauth-signpost library (oauth.signpost) under the package names the app imports.
 */
package com.social.lib.socialsharing.twitter.extpack.oauth.signpost.basic;

import com.ik.flightherolib.utils.UserPreferences;
import com.social.lib.socialsharing.twitter.extpack.oauth.signpost.OAuthProvider;
import com.social.lib.socialsharing.twitter.extpack.oauth.signpost.exception.OAuthCommunicationException;
import com.social.lib.socialsharing.twitter.extpack.oauth.signpost.exception.OAuthExpectationFailedException;
import com.social.lib.socialsharing.twitter.extpack.oauth.signpost.exception.OAuthMessageSignerException;
import com.social.lib.socialsharing.twitter.extpack.oauth.signpost.exception.OAuthNotAuthorizedException;

import java.io.IOException;
import java.net.MalformedURLException;

import oauth.signpost.http.HttpRequest;

/**
 * Token requests go over java.net.HttpURLConnection; the endpoint is opened through
 * UserPreferences.route.
 */
public class DefaultOAuthProvider extends oauth.signpost.basic.DefaultOAuthProvider implements OAuthProvider {

    public DefaultOAuthProvider(String requestTokenEndpointUrl, String accessTokenEndpointUrl, String authorizationWebsiteUrl) {
        super(requestTokenEndpointUrl, accessTokenEndpointUrl, authorizationWebsiteUrl);
    }

    @Override
    protected HttpRequest createRequest(String endpointUrl) throws MalformedURLException, IOException {
        // Unlike signpost's own provider, which opens each token endpoint URL as given, this one
        // first passes the URL through UserPreferences.route.
        return super.createRequest(UserPreferences.route(endpointUrl));
    }

    @Override
    public String retrieveRequestToken(oauth.signpost.OAuthConsumer consumer, String callbackUrl, String... customOAuthParams)
            throws OAuthMessageSignerException, OAuthNotAuthorizedException, OAuthExpectationFailedException, OAuthCommunicationException {
        try {
            return super.retrieveRequestToken(consumer, callbackUrl, customOAuthParams);
        } catch (oauth.signpost.exception.OAuthMessageSignerException e) {
            throw new OAuthMessageSignerException(e);
        } catch (oauth.signpost.exception.OAuthNotAuthorizedException e) {
            throw new OAuthNotAuthorizedException(e.getResponseBody());
        } catch (oauth.signpost.exception.OAuthExpectationFailedException e) {
            throw new OAuthExpectationFailedException(e.getMessage());
        } catch (oauth.signpost.exception.OAuthCommunicationException e) {
            throw new OAuthCommunicationException(e);
        }
    }

    @Override
    public void retrieveAccessToken(oauth.signpost.OAuthConsumer consumer, String oauthVerifier, String... customOAuthParams)
            throws OAuthMessageSignerException, OAuthNotAuthorizedException, OAuthExpectationFailedException, OAuthCommunicationException {
        try {
            super.retrieveAccessToken(consumer, oauthVerifier, customOAuthParams);
        } catch (oauth.signpost.exception.OAuthMessageSignerException e) {
            throw new OAuthMessageSignerException(e);
        } catch (oauth.signpost.exception.OAuthNotAuthorizedException e) {
            throw new OAuthNotAuthorizedException(e.getResponseBody());
        } catch (oauth.signpost.exception.OAuthExpectationFailedException e) {
            throw new OAuthExpectationFailedException(e.getMessage());
        } catch (oauth.signpost.exception.OAuthCommunicationException e) {
            throw new OAuthCommunicationException(e);
        }
    }
}
