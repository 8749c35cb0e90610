/*
 * MessageItem is a chat message passed between Android components as a Parcelable and shown with a
 * human-readable timestamp. Its parcel constructor and writeToParcel must stay in step: the base
 * class fields come first, then this class's fields in one fixed order. Equality and hashing
 * depend only on the inherited serverId, so copies of one server message match whatever their
 * other contents.
 */
package com.ik.flightherolib.objects.server;

import android.os.Parcel;
import android.os.Parcelable;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.utils.LightConvertor;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;

public class MessageItem extends BaseServerItem implements Parcelable {

	public String fromId = "";
	public String toId = "";
	public Date date;
	public String message = "";
	public String chatId = "";

	public int status;

	public UserItem user;

	public MessageItem() {
	}

	public MessageItem(String fromId, String toId, Date date, String message, String chatId) {
		this.fromId = fromId;
		this.toId = toId;
		this.date = date;
		this.message = message;
		this.chatId = chatId;
	}

	public MessageItem(String fromId, String toId, Date date, String message, String chatId, int status) {
		this.fromId = fromId;
		this.toId = toId;
		this.date = date;
		this.message = message;
		this.chatId = chatId;
		this.status = status;
	}

	public MessageItem(String fromId, String toId, Date date, String message, String chatId, int status,
	                   UserItem userItem) {
		this.fromId = fromId;
		this.toId = toId;
		this.date = date;
		this.message = message;
		this.chatId = chatId;
		this.status = status;
		this.user = userItem;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
	 * every later value.
	 */
	public MessageItem(Parcel in) {
		super(in);
		fromId = in.readString();
		toId = in.readString();
		long tmpDate = in.readLong();
		// -1 is the marker writeToParcel uses for a null date, so a missing date comes back as
		// null.
		date = tmpDate == -1L ? null : new Date(tmpDate);
		message = in.readString();
		chatId = in.readString();
		status = in.readInt();
		// The UserItem class loader lets the nested user be rebuilt; a null user written with
		// writeParcelable reads back as null.
		user = in.readParcelable(UserItem.class.getClassLoader());
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(fromId);
		dest.writeString(toId);
		dest.writeLong(date != null ? date.getTime() : -1L);
		dest.writeString(message);
		dest.writeString(chatId);
		dest.writeInt(status);
		dest.writeParcelable(user, 0);
	}

	public static final Parcelable.Creator<MessageItem> CREATOR = new Parcelable.Creator<MessageItem>() {
		public MessageItem createFromParcel(Parcel in) {
			return new MessageItem(in);
		}

		public MessageItem[] newArray(int size) {
			return new MessageItem[size];
		}
	};

	public UserItem getUser() {
		return user;
	}

	public void setUser(UserItem user) {
		this.user = user;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Requires date to be non-null because Calendar.setTime dereferences it. Today, and within 20
	 * minutes of now (1,200,000 ms), it gives a relative PrettyTime string. Example: a message 10
	 * minutes old is shown as relative, while one 3 hours old today gets the "today" label plus
	 * the time.
	 */
	public String getFormattedDate() {
		Calendar date_cal = Calendar.getInstance();
		date_cal.setTime(date);

		Calendar today_cal = Calendar.getInstance();
		Calendar yesterday_cal = Calendar.getInstance();
		// Yesterday is derived by calendar arithmetic, so on January 1 it falls on December 31 of
		// the previous year, and the YEAR check below still matches.
		yesterday_cal.add(Calendar.DATE, -1);

		PrettyTime time = new PrettyTime(Locale.getDefault());

		if (date_cal.get(Calendar.YEAR) == today_cal.get(Calendar.YEAR) &&
				date_cal.get(Calendar.DAY_OF_YEAR) == today_cal.get(Calendar.DAY_OF_YEAR)) {
			if (today_cal.getTimeInMillis() - date_cal.getTimeInMillis() < 20 * 60 * 1000L) {
				return time.format(date);
			}
			return FlightHero.getInstance().getResources().getString(R.string.today) + ", " +
					LightConvertor.formatTime(date);
		} else if (date_cal.get(Calendar.YEAR) == yesterday_cal.get(Calendar.YEAR) &&
				date_cal.get(Calendar.DAY_OF_YEAR) == yesterday_cal.get(Calendar.DAY_OF_YEAR)) {
			return FlightHero.getInstance().getResources().getString(R.string.yesterday) + ", " +
					LightConvertor.formatTime(date);
		}
		// Older dates keep the year only when it differs from the current year; dates in the
		// current year use the shorter format without a year.
		if (date_cal.get(Calendar.YEAR) != today_cal.get(Calendar.YEAR)) {
			return LightConvertor.DATE_MEDIUM_FORMAT.format(date) + ", " +
					LightConvertor.formatTime(date);
		} else {
			return LightConvertor.getDateMediumInstanceWithoutYear().format(date) + ", " +
					LightConvertor.formatTime(date);
		}
	}

	@Override public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || MessageItem.class != o.getClass()) return false;
		MessageItem that = (MessageItem) o;
		// Two messages that both have a null serverId count as equal.
		return !(serverId != null ? !serverId.equals(that.serverId) : that.serverId != null);
	}

	@Override public int hashCode() {
		return serverId != null ? serverId.hashCode() : 0;
	}

	@Override public String toString() {
		return "MessageItem{" +
				"serverID='" + serverId + '\'' +
				", fromId='" + fromId + '\'' +
				", toId='" + toId + '\'' +
				", date=" + date +
				", message='" + message + '\'' +
				", chatId='" + chatId + '\'' +
				", status=" + status +
				", user=" + user +
				'}';
	}
}
