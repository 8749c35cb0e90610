/*
 * Turns TripIt JSON nodes into SyncTripItHelper objects: parseItem reads a trip's id and builds
 * its invitee map, calling parseProfile on each invitee to get its ref and flags.
 */
package com.ik.flightherolib.externalservices.tripit;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TripItemParser {

	
	/**
	 * Invitee may be one object or a list; a node having is_traveler is taken as a single invitee.
	 * Each invitee maps its profile ref to its isOwner flag, so a repeated ref keeps the last
	 * value, and a trip without TripInvitees gets an empty map.
	 */
	public SyncTripItHelper.TripItObject parseItem(final JsonNode json){
				
		final SyncTripItHelper.TripItObject trip = new SyncTripItHelper.TripItObject();
		
		//profiles
		final Map<String, Boolean> invitees = new HashMap<String, Boolean>();
		final JsonNode profiles = json.path("TripInvitees").path("Invitee");
		final Iterator<JsonNode> iterator = profiles.elements();
		if (!json.path("TripInvitees").path("Invitee").has("is_traveler")){
			final List<JsonNode> inviteeNodes =  new ArrayList<JsonNode>();
			while (iterator.hasNext()) {
				final JsonNode next = iterator.next();
				inviteeNodes.add(next);
			}
			
			
			for(final JsonNode profile : inviteeNodes){
				final SyncTripItHelper.ProfileItem profileItem = parseProfile(profile);
				invitees.put(profileItem.profileRef, profileItem.isOwner);
			}
		}
		else {
			final JsonNode profile = json.path("TripInvitees").path("Invitee");
			final SyncTripItHelper.ProfileItem profileItem = parseProfile(profile);
			invitees.put(profileItem.profileRef, profileItem.isOwner);
		}
		
		
		//id
		if (json.hasNonNull("id")){
			// Without a non-null id the trip's id keeps its default.
			trip.id = json.path("id").asText();	
		}
		
		trip.invitees.putAll(invitees);
		
		return trip;
	}
	
	public SyncTripItHelper.ProfileItem parseProfile(final JsonNode json){
		
		final SyncTripItHelper.ProfileItem profile = new SyncTripItHelper.ProfileItem();
		
		// profile_ref wins over ref; with neither, profileRef keeps its default. The flags below
		// are set only when present and non-null.
		if (json.path("@attributes").hasNonNull("profile_ref")){
			profile.profileRef = json.path("@attributes").path("profile_ref").asText();
		} else if (json.path("@attributes").hasNonNull("ref")) {
			profile.profileRef = json.path("@attributes").path("ref").asText();
		}
		
		if (json.hasNonNull("is_traveler")){
			profile.isTraveler = json.path("is_traveler").asBoolean();
		}
		
		if (json.hasNonNull("is_owner")){
			profile.isOwner = json.path("is_owner").asBoolean();
		}
		
		if (json.hasNonNull("is_client")){
			profile.isClient = json.path("is_client").asBoolean();
		}
		
		return profile;
	}
	
}
