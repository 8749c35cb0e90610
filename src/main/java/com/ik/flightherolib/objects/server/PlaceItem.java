/*
 * PlaceItem is a place with coordinates, descriptive strings and an array of integer type codes.
 * It moves between Android components as a Parcelable and is sent as JSON through getJson.
 * setTypes parses the same comma-separated format getJson produces for types, and merge copies
 * descriptive data from another instance while keeping this one's coordinates.
 */
package com.ik.flightherolib.objects.server;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceItem extends BaseServerItem implements Parcelable {

	public String googleId = "";
	public double latitude;
	public double longitude;
	public String name = "";
	public int[] types;
	public String icon = "";
	public String rating = "";
	public String address = "";
	public String city = "";

	/**
	 * Coordinates start at -1 rather than 0 in this constructor.
	 */
	public PlaceItem(){
		latitude = -1d;
		longitude = -1d;
	}

	public PlaceItem(Parcel in) {
		super(in);
		googleId = in.readString();
		latitude = in.readDouble();
		longitude = in.readDouble();
		name = in.readString();
		icon = in.readString();
		rating = in.readString();
		address = in.readString();
		// createIntArray returns null when a null array was written, so a missing types array
		// survives the round trip.
		types = in.createIntArray();
		city = in.readString();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(googleId);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeString(name);
		dest.writeString(icon);
		dest.writeString(rating);
		dest.writeString(address);
		dest.writeIntArray(types);
		dest.writeString(city);
	}

	public static final Parcelable.Creator<PlaceItem> CREATOR = new Parcelable.Creator<PlaceItem>() {
		public PlaceItem createFromParcel(Parcel in) {
			return new PlaceItem(in);
		}
		public PlaceItem[] newArray(int size) {
			return new PlaceItem[size];
		}
	};

	public JSONObject getJson(){
		JSONObject object = new JSONObject();
		try {
			object.put("google_id", googleId);
			object.put("name", name);
			// Coordinates are sent as strings, not JSON numbers.
			object.put("lat", "" + latitude);
			object.put("lon", "" + longitude);
			// Example: types {1, 5, 12} prints as "[1, 5, 12]" and is sent as "1,5,12"; a null
			// array is sent as the text "null".
			object.put("type", Arrays.toString(types)
					.replace("[", "").replace("]", "").replace(" ", ""));
			object.put("address", address);
			object.put("icon", icon);
			object.put("rating", rating);
		} catch (JSONException e) {
			// Any failure is swallowed, so the caller may get a partly filled object.
			e.printStackTrace();
		}catch (Throwable t){
		}
		return object;
	}

	/**
	 * Copies every descriptive field but not latitude, longitude or serverId. Empty strings in
	 * item overwrite values already set here.
	 */
	public void merge(PlaceItem item){

		this.icon = item.icon;
		this.name = item.name;
		this.rating = item.rating;
		this.googleId = item.googleId;
		this.address = item.address;
		this.city = item.city;

		if(item.types != null)
			this.types = item.types;
	}

	/**
	 * Accepts both "[1, 5]" and "1,5". A null or empty input, or any token that is not an integer
	 * (such as "1,a" or "1,,2"), leaves the current types unchanged.
	 */
	public void setTypes(String types) {
		if(TextUtils.isEmpty(types))
			return;
		try {
			String[] parsed = types.replace("[", "").replace("]", "").replace(" ", "").split(",");
			int[] types_int = new int[parsed.length];
			for (int i = 0; i < parsed.length; i++) {
				types_int[i] = Integer.parseInt(parsed[i]);
			}
			this.types = types_int;
		} catch (NumberFormatException e) {
		}
	}

	@Override public String toString() {
		return "PlaceItem{" +
				"placeId='" + serverId + '\'' +
				"googleId='" + googleId + '\'' +
				", latitude=" + latitude +
				", longitude=" + longitude +
				", name='" + name + '\'' +
				", types=" + Arrays.toString(types) +
				", icon='" + icon + '\'' +
				", rating='" + rating + '\'' +
				", address='" + address + '\'' +
				", city='" + city + '\'' +
				'}';
	}
}
