/*
 * Prefix and suffix of a user photo, read by parse; User.getPhoto joins them with a size segment
 * into a URL.
 */
package com.ik.flightherolib.externalservices.foursquare.models;

import com.fasterxml.jackson.databind.JsonNode;

public class UserPhoto {
	public String prefix;
	public String suffix;

	public String getPrefix() {
		return prefix;
	}

	public String getSuffix() {
		return suffix;
	}

	public UserPhoto parse(JsonNode node) {
		prefix = node.path("prefix").asText();
		suffix = node.path("suffix").asText();
		return this;
	}
}
