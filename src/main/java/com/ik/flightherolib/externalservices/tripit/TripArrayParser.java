package com.ik.flightherolib.externalservices.tripit;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Collects the ids of the trips in which the client profile is listed as owner.
 */
public class TripArrayParser {

	public TripItemParser itemParser;
	
	
	public Set<String> parse(final JsonNode request){
		itemParser = new TripItemParser();
		//profile
		SyncTripItHelper.ProfileItem profileClient = null;
		
		// A single "Profile" object carries "@attributes" directly. Without it, the node is read
		// as an array of profiles.
		if(request.has("Profile")){
			if(request.path("Profile").has("@attributes")){
				final SyncTripItHelper.ProfileItem lClient = itemParser.parseProfile(request.path("Profile"));
				if(lClient.isClient){
					profileClient = lClient;
				}
			}
			else{
				final Iterator<JsonNode> iterator = request.path("Profile").elements();
				final List<JsonNode> addresses =  new ArrayList<JsonNode>();
				while (iterator.hasNext()) {
					final JsonNode next = iterator.next();
					addresses.add(next);
				}
				
				// The first profile marked as client is used, and later ones are not examined.
				for(JsonNode profile: addresses){
					final SyncTripItHelper.ProfileItem lClient = itemParser.parseProfile(profile);
					if(lClient.isClient){
						profileClient = lClient;
						break;
					}
				}
			}
		}
	
		//trips
		final List<SyncTripItHelper.TripItObject> trips = new ArrayList<SyncTripItHelper.TripItObject>();
		
		if(request.has("Trip")){
			// "TripInvitees" on the node itself means "Trip" holds one trip rather than an array
			// of trips.
			if(request.path("Trip").has("TripInvitees")){
				final SyncTripItHelper.TripItObject trip = itemParser.parseItem(request.path("Trip"));
				trips.add(trip);
			}
			else{
				final Iterator<JsonNode> iterator = request.path("Trip").elements();
				final List<JsonNode> addresses =  new ArrayList<JsonNode>();
				while (iterator.hasNext()) {
					final JsonNode next = iterator.next();
					addresses.add(next);
				}
				
				for(JsonNode profile: addresses){
					final SyncTripItHelper.TripItObject trip = itemParser.parseItem(profile);
					trips.add(trip);
				}
			}
		}
		
		final Set<String> tripIds = new HashSet<String>();
		for (final SyncTripItHelper.TripItObject trip : trips) {
			// Invitee values are the isOwner flags from TripItemParser, so a trip is kept only
			// when the client's ref maps to true.
			if (profileClient != null && trip.invitees.containsKey(profileClient.profileRef)){
				if (trip.invitees.get(profileClient.profileRef)){
					tripIds.add(trip.id);

				}
			}
		}

		
		return tripIds;
	}
	
}
