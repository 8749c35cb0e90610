/*
 * Plain holder for an OAuth token type and access token, both starting as empty strings.
 */
package com.ik.flightherolib.webdata;

public class Authenticated {
    public String token_type = "";
    public String access_token = "";
}
