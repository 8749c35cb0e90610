/*
 * Models a Wi-Fi access point tied to an airport code, holding a list of passwords where each
 * entry belongs to one user, and parcels it for passing between Android components. The current
 * password is the entry whose userId matches the signed-in GlobalUser, so both password methods
 * need GlobalUser to have a user item. Parcelling writes and reads the BaseServerItem part first,
 * then this point's fields in one fixed order, and each WiFiPassword is rebuilt through its own
 * CREATOR.
 */
package com.ik.flightherolib.objects.server;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.ik.flightherolib.objects.GlobalUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WiFiPoint extends BaseServerItem implements Parcelable {
	public String SSID = "";
	public String airportCode = "";
	public String macAddress = "";
	public List<WiFiPassword> passwordList = new ArrayList<>();
	public Date createdDate;
	public Date updatedDate;
	public boolean enable = false;
	public LatLng latLng;

	/**
	 * Updates the first entry owned by the current user, resetting actualIndex to 0 but keeping
	 * its old cipherType; only when no entry matches is a new one appended with the given
	 * cipherType.
	 */
	public void changeCurrentPassword(String password, int cipherType) {
		for (WiFiPassword pas : passwordList) {
			if (pas.userId.equals(GlobalUser.getInstance().getUserItem().user_id)) {
				pas.password = password;
				pas.actualIndex = 0;
				return;
			}
		}
		passwordList.add(new WiFiPassword(password, 0, GlobalUser.getInstance().getUserItem().user_id, cipherType));
	}

	/**
	 * Returns the list's own entry, so changes to it change the point; returns null when the
	 * current user has none.
	 */
	public WiFiPassword getCurrentPassword() {
		for (WiFiPassword pas : passwordList) {
			if (pas.userId.equals(GlobalUser.getInstance().getUserItem().user_id)) {
				return pas;
			}
		}
		return null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The base part must come first because the Parcel constructor reads it first through
		// super(in).
		super.writeToParcel(dest, flags);
		dest.writeString(this.SSID);
		dest.writeList(this.passwordList);
		dest.writeString(this.airportCode);
		dest.writeString(this.macAddress);
		// -1 stands for a null date on both write and read.
		dest.writeLong(createdDate != null ? createdDate.getTime() : -1);
		dest.writeLong(updatedDate != null ? updatedDate.getTime() : -1);
		// writeParcelable accepts null, and the reader supplies the LatLng class loader to rebuild
		// it.
		dest.writeParcelable(this.latLng, flags);
		dest.writeByte(this.enable ? (byte) 1 : (byte) 0);
	}

	public WiFiPoint() {
	}

	public WiFiPoint(Parcel in) {
		super(in);
		this.SSID = in.readString();
		this.passwordList = new ArrayList<>();
		// readList needs the WiFiPassword class loader to find its CREATOR for each element.
		in.readList(this.passwordList, WiFiPassword.class.getClassLoader());
		this.airportCode = in.readString();
		this.macAddress = in.readString();
		long tmpCreatedDate = in.readLong();
		this.createdDate = tmpCreatedDate == -1 ? null : new Date(tmpCreatedDate);
		long tmpUpdatedDate = in.readLong();
		this.updatedDate = tmpUpdatedDate == -1 ? null : new Date(tmpUpdatedDate);
		this.latLng = in.readParcelable(LatLng.class.getClassLoader());
		this.enable = in.readByte() != 0;
	}

	public static final Parcelable.Creator<WiFiPoint> CREATOR = new Parcelable.Creator<WiFiPoint>() {
		public WiFiPoint createFromParcel(Parcel source) {
			return new WiFiPoint(source);
		}

		public WiFiPoint[] newArray(int size) {
			return new WiFiPoint[size];
		}
	};

	public static class WiFiPassword implements Parcelable {
		public String pointId;
		public String password = "";
		public int actualIndex;
		public String userId = "";
		public int cipherType = 4;

		public WiFiPassword() {
		}

		/**
		 * pointId is not set by this constructor and stays null.
		 */
		public WiFiPassword(String password, int actualIndex, String userId,  int cipherType) {
			this.password = password;
			this.actualIndex = actualIndex;
			this.userId = userId;
			this.cipherType = cipherType;
		}

		/**
		 * Joins point and user ids, for example "p1" and "u7" give "p1_u7"; a null pointId becomes
		 * the text "null" by string concatenation.
		 */
		public String getUniqueCode() {
			return pointId+"_"+userId;
		}

		public int describeContents() {
			return 0;
		}

		/**
		 * The Parcel constructor below reads these five values in the same order.
		 */
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.pointId);
			dest.writeString(this.password);
			dest.writeInt(this.actualIndex);
			dest.writeString(this.userId);
			dest.writeInt(this.cipherType);
		}

		public WiFiPassword(Parcel in) {
			this.pointId = in.readString();
			this.password = in.readString();
			this.actualIndex = in.readInt();
			this.userId = in.readString();
			this.cipherType = in.readInt();
		}

		public static final Parcelable.Creator<WiFiPassword> CREATOR = new Parcelable.Creator<WiFiPassword>() {
			public WiFiPassword createFromParcel(Parcel source) {
				return new WiFiPassword(source);
			}

			public WiFiPassword[] newArray(int size) {
				return new WiFiPassword[size];
			}
		};
	}
}
