/*
 * Holds one user account record (identity, profile, linked external account ids and tokens,
 * privacy flags and a friend list) and passes it between Android components as a Parcelable, with
 * the Parcel constructor reading fields in exactly the order writeToParcel writes them and
 * recursing through CREATOR for nested friends. Display helpers derive a name, initials and an
 * absolute photo URL from the raw fields. merge copies profile data from another instance while
 * leaving this one's credentials untouched, and setFriends can post a FriendsEvent when the object
 * is the signed-in user.
 */
package com.ik.flightherolib.objects.server;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.rest.AppRest;
import com.ik.flightherolib.utils.FriendsEvent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class UserItem implements Parcelable {
	//===========================================================
	// Fields
	//===========================================================

	public String user_id="";
	/**
	 * Neither token nor refreshToken is copied by merge, so a merged object keeps its own session.
	 */
	public String token="";
	public String refreshToken="";

	public String name="";
	public String surname="";
	public String email="";
	public String password="";
	public String photo="";

	/**
	 * External account ids and their access tokens; merge copies only the id fields, never the
	 * tokens or secrets.
	 */
	public String typeId="";
	public String fbId="";
	public String fbaccesstoken="";
	public String twId="";
	public String twaccesstoken="";
	public String twaccesstokenSecret="";
	public String googleId="";
	public String googleaccesstoken="";
	public String tripitId="";
	public String tripitAccesstoken="";
	public String tripitAccesstokenSecret="";
	public String fsqId="";
	public String fsqAccesstoken="";

	public String nickName="";

	/**
	 * Privacy flags are parcelled and merged but take no part in equals or hashCode.
	 */
	public boolean showStat;
	public boolean showFriends;
	public boolean showActivity;
	public boolean showPhotos;
	public String userSettings;
	/**
	 * May be null; the parcel encodes null as -1 and turns -1 back into null.
	 */
	public Date created;
	public int commentsCount;

	/**
	 * Relationship flags relative to the viewing user; merge does not copy them, and they pick the
	 * resource in the header-string getters.
	 */
	public boolean isMyFriend;
	public boolean isMyRequest;

	/**
	 * Nested users of the same type, parcelled recursively through writeTypedList and
	 * createTypedArrayList.
	 */
	public List<UserItem> friends = new ArrayList<>();

	/**
	 * Returns the shared static nameComparator instance rather than a new comparator.
	 */
	public static Comparator<UserItem> getComparatorByName() {
		return nameComparator;
	}

	//===========================================================
	// Constructors
	//===========================================================

	public UserItem() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public void setPhoto(String photo) {
		// Calls trim on the argument, so a null photo throws NullPointerException.
		this.photo = photo.trim();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This sequence is the wire format: the Parcel constructor must read the same types in the
		// same order, so a new field has to be added at the same position in both, and fsq fields
		// come before tripit fields here even though they are declared after.
		dest.writeString(this.user_id);
		dest.writeString(this.token);
		dest.writeString(this.refreshToken);
		dest.writeString(this.name);
		dest.writeString(this.surname);
		dest.writeString(this.email);
		dest.writeString(this.password);
		dest.writeString(this.photo);
		dest.writeString(this.typeId);
		dest.writeString(this.fbId);
		dest.writeString(this.fbaccesstoken);
		dest.writeString(this.twId);
		dest.writeString(this.twaccesstoken);
		dest.writeString(this.twaccesstokenSecret);
		dest.writeString(this.googleId);
		dest.writeString(this.googleaccesstoken);
		dest.writeString(this.fsqId);
		dest.writeString(this.fsqAccesstoken);
		dest.writeString(this.tripitId);
		dest.writeString(this.tripitAccesstoken);
		dest.writeString(this.tripitAccesstokenSecret);
		// Each boolean travels as one byte, 1 for true and 0 for false; the reader treats any
		// non-zero byte as true.
		dest.writeByte(showStat ? (byte) 1 : (byte) 0);
		dest.writeByte(showFriends ? (byte) 1 : (byte) 0);
		dest.writeByte(isMyFriend ? (byte) 1 : (byte) 0);
		dest.writeByte(isMyRequest ? (byte) 1 : (byte) 0);
		dest.writeByte(showActivity ? (byte) 1 : (byte) 0);
		dest.writeByte(showPhotos ? (byte) 1 : (byte) 0);
		dest.writeString(this.userSettings);
		dest.writeLong(created!=null? created.getTime() : -1);
		// Writes every friend through its own writeToParcel, so deep friend graphs are serialized
		// in full.
		dest.writeTypedList(friends);
		dest.writeInt(commentsCount);
		dest.writeString(this.nickName);
	}

	/**
	 * readString returns null where null was written, so after unparcelling a string field can be
	 * null despite the "" initializers.
	 */
	public UserItem(Parcel in) {
		this.user_id = in.readString();
		this.token = in.readString();
		this.refreshToken = in.readString();
		this.name = in.readString();
		this.surname = in.readString();
		this.email = in.readString();
		this.password = in.readString();
		this.photo = in.readString();
		this.typeId = in.readString();
		this.fbId = in.readString();
		this.fbaccesstoken = in.readString();
		this.twId = in.readString();
		this.twaccesstoken = in.readString();
		this.twaccesstokenSecret = in.readString();
		this.googleId = in.readString();
		this.googleaccesstoken = in.readString();
		this.fsqId = in.readString();
		this.fsqAccesstoken = in.readString();
		this.tripitId = in.readString();
		this.tripitAccesstoken = in.readString();
		this.tripitAccesstokenSecret = in.readString();
		this.showStat = in.readByte() != 0;
		this.showFriends = in.readByte() != 0;
		this.isMyFriend = in.readByte() != 0;
		this.isMyRequest = in.readByte() != 0;
		this.showActivity = in.readByte() != 0;
		this.showPhotos = in.readByte() != 0;
		this.userSettings = in.readString();
		long tmpCreated = in.readLong();
		this.created = tmpCreated == -1 ? null : new Date(tmpCreated);
		// Rebuilds the nested friends through this class's CREATOR, matching writeTypedList on the
		// write side.
		this.friends = in.createTypedArrayList(CREATOR);
		this.commentsCount = in.readInt();
		this.nickName = in.readString();
	}

	public static final Parcelable.Creator<UserItem> CREATOR = new Parcelable.Creator<UserItem>() {
		@Override
		public UserItem createFromParcel(Parcel source) {
			return new UserItem(source);
		}

		@Override
		public UserItem[] newArray(int size) {
			return new UserItem[size];
		}
	};

	/**
	 * Compares user_id, name, surname, photo, nickName and email with null-safe checks; tokens,
	 * flags and friends are ignored, and the exact class match means a subclass instance is never
	 * equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || UserItem.class != o.getClass()) return false;

		UserItem userItem = (UserItem) o;

		if (user_id != null ? !user_id.equals(userItem.user_id) : userItem.user_id != null) return false;
		if (name != null ? !name.equals(userItem.name) : userItem.name != null) return false;
		if (surname != null ? !surname.equals(userItem.surname) : userItem.surname != null) return false;
		if (photo != null ? !photo.equals(userItem.photo) : userItem.photo != null) return false;
		if (nickName != null ? !nickName.equals(userItem.nickName) : userItem.nickName != null) return false;
		return email != null ? email.equals(userItem.email) : userItem.email == null;

	}
	public boolean friendEquals(List<UserItem> one, List<UserItem> two) {
		if (one == two) return true;
		if (one == null || two == null || two.getClass() != one.getClass()) return false;
		return true;
	}
	@Override
	public int hashCode() {
		// Hashes only fields that equals also compares, so equal objects always produce equal
		// hashes.
		int result = user_id != null ? user_id.hashCode() : 0;
		result = 31 * result + (name != null ? name.hashCode() : 0);
		result = 31 * result + (surname != null ? surname.hashCode() : 0);
		result = 31 * result + (email != null ? email.hashCode() : 0);
		return result;
	}

	//===========================================================
	// Getters and setters
	//===========================================================

	public boolean isEmpty() {
		return !TextUtils.isEmpty(this.user_id) && (!TextUtils.isEmpty(this.name) || !TextUtils.isEmpty(this.surname) || !TextUtils.isEmpty(this.nickName) || !TextUtils.isEmpty(this.photo));
	}

	public String getName() {
		// Falls back to nickName only when name and surname are both empty; with name "Anna" and
		// an empty surname the result is "Anna " with a trailing space.
		if (TextUtils.isEmpty(this.name) && TextUtils.isEmpty(this.surname)) {
			return this.nickName;
		}
		return this.name + " " + this.surname;
	}

	/**
	 * Builds upper-case initials, for example name "anna" and surname "lee" give "AL", and only
	 * nickname "pilot" gives "P".
	 */
	public String getFirstLettersName() {
		String result = "";
		if (!TextUtils.isEmpty(this.name)) {
			result += this.name.substring(0, 1);
		}
		if (!TextUtils.isEmpty(this.surname)) {
			result += this.surname.substring(0, 1);
		}
		if (!TextUtils.isEmpty(result)) {
			return result.toUpperCase();
		}
		// The nickname is consulted only when neither name nor surname contributed a letter; with
		// all three empty the result is "".
		if (!TextUtils.isEmpty(nickName)) {
			result += this.nickName.substring(0, 1);
			return result.toUpperCase();
		}
		return "";
	}

	public List<UserItem> getFriends() {
		return friends;
	}

	public void setFriends(List<UserItem> friends) {
		// Posts a FriendsEvent with a null payload only when friendEquals reports a difference and
		// this object is the current global user.
		if (!friendEquals(this.friends, friends)) {
			if (GlobalUser.isCurrent(this)) {
				BusProvider.post(new FriendsEvent(null));
			}
		}
		this.friends = null;
		this.friends = friends;
	}

	public String getPhoto() {
		String result = "";
		if (!TextUtils.isEmpty(photo)) {
			// A value starting with "http" (which also covers "https") is returned as is; anything
			// else, such as a relative path, is resolved through AppRest.BEHAVIOR_MEDIATOR.url,
			// and an empty or null photo yields "".
			if (photo.startsWith("http")) {
				result = photo;
			} else {
				result = AppRest.BEHAVIOR_MEDIATOR.url(photo);
			}
		}
		return result;
	}

	public String getHeaderString() {
		// Friends get the friends header; others get the pending header here, or the global header
		// in the search variant below.
		return FlightHero.getInstance().getString(isMyFriend ? R.string.friends : R.string.friends_wait);
	}

	public String getHeaderStringForSearch() {
		return FlightHero.getInstance().getString(isMyFriend ? R.string.friends : R.string.global);
	}
	//===========================================================
	// Methods
	//===========================================================

	@Override
	public String toString() {
		return "UserItem{" +
				"user_id='" + user_id + '\'' +
				", token='" + token + '\'' +
				", name='" + name + '\'' +
				", surname='" + surname + '\'' +
				", email='" + email + '\'' +
				", password='" + password + '\'' +
				", photo='" + photo + '\'' +
				", typeId='" + typeId + '\'' +
				", fbId='" + fbId + '\'' +
				", fbaccesstoken='" + fbaccesstoken + '\'' +
				", twId='" + twId + '\'' +
				", twaccesstoken='" + twaccesstoken + '\'' +
				", twaccesstokenSecret='" + twaccesstokenSecret + '\'' +
				", googleId='" + googleId + '\'' +
				", googleaccesstoken='" + googleaccesstoken + '\'' +
				", tripitId='" + tripitId + '\'' +
				", tripitAccesstoken='" + tripitAccesstoken + '\'' +
				", tripitAccesstokenSecret='" + tripitAccesstokenSecret + '\'' +
				", fsqId='" + fsqId + '\'' +
				", fsqAccesstoken='" + fsqAccesstoken + '\'' +
				", showStat=" + showStat +
				", showFriends=" + showFriends +
				", showActivity=" + showActivity +
				", showPhotos=" + showPhotos +
				", userSettings='" + userSettings + '\'' +
				", created=" + created +
				", commentsCount=" + commentsCount +
				", isMyFriend=" + isMyFriend +
				", isMyRequest=" + isMyRequest +
				", friends=" + friends +
				'}';
	}

	/**
	 * Orders users case-insensitively by getName, so "bob" sorts before "Carl"; a user whose
	 * getName returns null makes compare throw.
	 */
	public static Comparator<UserItem> nameComparator = new Comparator<UserItem>() {
		@Override
		public int compare(UserItem lhs, UserItem rhs) {
			return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
		}
	};

	/**
	 * Copies identity, profile, external ids, privacy flags, settings and counters from other, but
	 * leaves tokens, secrets, password, typeId, relationship flags and friends as they were;
	 * created is copied as a shared Date reference.
	 */
	public void merge(UserItem other) {
		this.user_id = other.user_id;
		this.name = other.name;
		this.surname = other.surname;
		this.photo = other.photo;
		this.created = other.created;
		this.email = other.email;

		this.fbId = other.fbId;
		this.twId = other.twId;
		this.tripitId = other.tripitId;
		this.googleId = other.googleId;
		this.fsqId = other.fsqId;

		this.showStat = other.showStat;
		this.showFriends = other.showFriends;
		this.showActivity = other.showActivity;
		this.showPhotos = other.showPhotos;
		this.userSettings = other.userSettings;

		this.commentsCount = other.commentsCount;
		this.nickName = other.nickName;
	}
}
