/*
 * One scoring line with a message, an icon and points, filled by parse from a JSON node; absent
 * keys give empty strings and 0 points.
 */
package com.ik.flightherolib.externalservices.foursquare.models;

import com.fasterxml.jackson.databind.JsonNode;

public class ScoreItem {
	public String message;
	public String icon;
	public int points;
	public String getIcon() {
		return icon;
	}
	public String getMessage() {
		return message;
	}
	public int getPoints() {
		return points;
	}
	public ScoreItem parse(JsonNode node) {
		message = node.path("message").asText();
		icon = node.path("icon").asText();
		points = node.path("points").asInt();
		return this;
	}
}
