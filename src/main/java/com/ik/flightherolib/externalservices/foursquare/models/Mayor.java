/*
 * Pairs a count with a User parsed from the user sub-node; parse always creates the User, so
 * getUser is non-null afterwards.
 */
package com.ik.flightherolib.externalservices.foursquare.models;

import com.fasterxml.jackson.databind.JsonNode;

public class Mayor {
	public int count;
	public User user;

	public int getCount() {
		return count;
	}

	public User getUser() {
		return user;
	}

	public Mayor parse(JsonNode node) {
		count = node.path("count").asInt();
		user = new User();
		user.parse(node.path("user"));
		return this;
	}
}
