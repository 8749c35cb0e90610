/*
 * Collects the ids of TripIt trips owned by the account's client profile from a parsed response
 * tree. Profile and Trip may each be one object or a list, so both branches turn them into nodes
 * for TripItemParser. The client profile's ref is then looked up in each trip's invitee map, whose
 * values are owner flags.
 */
package com.ik.flightherolib.externalservices.tripit;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class TripArrayParser {

	/**
	 * Replaced with a new parser on every parse call.
	 */
	public TripItemParser itemParser;
	
	
	public Set<String> parse(final JsonNode root){
		itemParser = new TripItemParser();
		//profile
		SyncTripItHelper.ProfileItem profileClient = null;
		
		// Only the first profile with isClient set is kept; with no client profile the result is
		// an empty set.
		if(root.has("Profile")){
			if(root.path("Profile").has("@attributes")){
				final SyncTripItHelper.ProfileItem parsedProfile = itemParser.parseProfile(root.path("Profile"));
				if(parsedProfile.isClient){
					profileClient = parsedProfile;
				}
			}
			else{
				final Iterator<JsonNode> iterator = root.path("Profile").elements();
				final List<JsonNode> profileNodes =  new ArrayList<JsonNode>();
				while (iterator.hasNext()) {
					final JsonNode next = iterator.next();
					profileNodes.add(next);
				}
				
				for(JsonNode profile: profileNodes){
					final SyncTripItHelper.ProfileItem parsedProfile = itemParser.parseProfile(profile);
					if(parsedProfile.isClient){
						profileClient = parsedProfile;
						break;
					}
				}
			}
		}
	
		//trips
		final List<SyncTripItHelper.TripItObject> trips = new ArrayList<SyncTripItHelper.TripItObject>();
		
		if(root.has("Trip")){
			// A single trip object is recognised by its TripInvitees key; otherwise Trip is
			// iterated as a list of trip nodes.
			if(root.path("Trip").has("TripInvitees")){
				final SyncTripItHelper.TripItObject trip = itemParser.parseItem(root.path("Trip"));
				trips.add(trip);
			}
			else{
				final Iterator<JsonNode> iterator = root.path("Trip").elements();
				final List<JsonNode> tripNodes =  new ArrayList<JsonNode>();
				while (iterator.hasNext()) {
					final JsonNode next = iterator.next();
					tripNodes.add(next);
				}
				
				for(JsonNode tripNode: tripNodes){
					final SyncTripItHelper.TripItObject trip = itemParser.parseItem(tripNode);
					trips.add(trip);
				}
			}
		}
		
		final Set<String> tripIds = new HashSet<String>();
		for (final SyncTripItHelper.TripItObject trip : trips) {
			// Example: client ref A with trips T1 {A:true} and T2 {A:false} yields {T1}; a trip
			// that does not list A is skipped.
			if (profileClient != null && trip.invitees.containsKey(profileClient.profileRef)){
				if (trip.invitees.get(profileClient.profileRef)){
					tripIds.add(trip.id);

				}
			}
		}

		
		return tripIds;
	}
	
}
