/*
 * Represents one point of a path as a map coordinate plus an integer altitude. It travels through
 * an Android Parcel by writing the LatLng first and then the altitude, and it reads them back in
 * that same order.
 */
package com.ik.flightherolib.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class Trail implements Parcelable{

	public int altitude;
	public LatLng latLng;
	
	public Trail() {
	}
	
	public Trail(LatLng latLng, int altitude) {
		this.altitude = altitude;
		this.latLng = latLng;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(latLng, flags);
		dest.writeInt(altitude);
	}
	
	public Trail(Parcel in) {
		// A null latLng is written as a null marker and reads back as null.
		latLng = in.readParcelable(LatLng.class.getClassLoader());
		altitude = in.readInt();
	}

	public static final Parcelable.Creator<Trail> CREATOR = new Parcelable.Creator<Trail>() {
		public Trail createFromParcel(Parcel in) {
			return new Trail(in);
		}

		public Trail[] newArray(int size) {
			return new Trail[size];
		}
	};

	@Override
	public String toString() {
		return "Trail{latLng=" + latLng + ", altitude=" + altitude + "}";
	}
	
}
