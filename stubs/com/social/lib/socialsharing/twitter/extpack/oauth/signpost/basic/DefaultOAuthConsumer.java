/*
 * Stand-in for the OAuth part of a repackaged social-sharing library that no registry serves: it
 * joins the served oauth-signpost library (oauth.signpost) under the package names the app imports.
 */
package com.social.lib.socialsharing.twitter.extpack.oauth.signpost.basic;

import com.social.lib.socialsharing.twitter.extpack.oauth.signpost.OAuthConsumer;

/**
 * Signs java.net.HttpURLConnection requests.
 */
public class DefaultOAuthConsumer extends oauth.signpost.basic.DefaultOAuthConsumer implements OAuthConsumer {
    public DefaultOAuthConsumer(String consumerKey, String consumerSecret) {
        super(consumerKey, consumerSecret);
    }
}
