/*
 * Holds a total and a list of ScoreItem entries read from JSON; the setters let callers replace
 * either value.
 */
package com.ik.flightherolib.externalservices.foursquare.models;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Score {
	public List<ScoreItem> scores;
	public int total;
	public List<ScoreItem> getScores() {
		return scores;
	}
	public int getTotal() {
		return total;
	}
	public Score parse(JsonNode node) {
		total = node.path("total").asInt();
		// The list comes from the items key, not a scores key, and each element becomes one
		// ScoreItem; total is read as given, not summed from the items.
		Iterator<JsonNode> json = node.path("items").iterator();
	     scores = new ArrayList<>();
		   while(json.hasNext()){
		     JsonNode child = json.next();
		     ScoreItem s = new ScoreItem();
		     s.parse(child);
		     scores.add(s);
	     }
		return this;
	}
	public void setScores(List<ScoreItem> scores) {
		this.scores = scores;
	}
	public void setTotal(int total) {
		this.total = total;
	}
}
