/*
 * Three counters read from a JSON node by parse.
 */
package com.ik.flightherolib.externalservices.foursquare.models;

import com.fasterxml.jackson.databind.JsonNode;

public class Statistics {

	public int checkinsCount;
	public int usersCount;
	public int tipCount;

	public int getCheckinsCount() {
		return checkinsCount;
	}

	public int getTipCount() {
		return tipCount;
	}

	public int getUsersCount() {
		return usersCount;
	}
	 
	/**
	 * Each counter becomes 0 when its key is absent or not numeric, so a real zero cannot be told
	 * apart from a missing value.
	 */
	public Statistics parse(JsonNode node) {
		checkinsCount = node.path("checkinsCount").asInt();
		usersCount = node.path("usersCount").asInt();
		tipCount = node.path("tipCount").asInt();
		return this;
	}
}
