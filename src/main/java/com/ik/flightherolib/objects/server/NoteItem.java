/*
 * NoteItem is a user note tied to some object, identified by a code, a type and a display name,
 * and passed between Android components as a Parcelable. The parcel constructor must read fields
 * in the same order writeToParcel writes them, after the base class fields. The last-updated date
 * takes precedence over the creation date for both the raw date and the formatted label.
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

public class NoteItem extends BaseServerItem implements Parcelable {

	public static final int NONE = 0;
	public static final int AIRLINE = 1;
	public static final int AIRPORT = 2;
	public static final int FLIGHT = 3;

	public int noteId;
	public String baseObjCode = "";
	public String textNote = "";
	public Date createdDate;
	public Date updatedDate;
	public int objType;
	public String nameObj = "";

	public NoteItem(){
	}

	/**
	 * Order differs from declaration order: objType is read before textNote, matching
	 * writeToParcel, so both must change together.
	 */
	public NoteItem(Parcel in) {
		super(in);
		noteId = in.readInt();
		baseObjCode = in.readString();
		objType = in.readInt();
		textNote = in.readString();
		long tmpCreated = in.readLong();
		// -1 stands for a null date on both date fields.
		createdDate = tmpCreated == -1L ? null : new Date(tmpCreated);
		long tmpUpdated = in.readLong();
		updatedDate = tmpUpdated == -1L ? null : new Date(tmpUpdated);
		nameObj = in.readString();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(noteId);
		dest.writeString(baseObjCode);
		dest.writeInt(objType);
		dest.writeString(textNote);
		dest.writeLong(createdDate != null ? createdDate.getTime() : -1L);
		dest.writeLong(updatedDate != null ? updatedDate.getTime() : -1L);
		dest.writeString(nameObj);
	}

	public static final Parcelable.Creator<NoteItem> CREATOR = new Parcelable.Creator<NoteItem>() {
		public NoteItem createFromParcel(Parcel in) {
			return new NoteItem(in);
		}
		public NoteItem[] newArray(int size) {
			return new NoteItem[size];
		}
	};

	public Date getDate(){
		// return updated date if it available
		return updatedDate == null? createdDate : updatedDate;
	}

	/**
	 * At least one of updatedDate and createdDate must be non-null, or Calendar.setTime fails.
	 * Labels follow the same rules as for messages: a relative PrettyTime string within 20 minutes
	 * today; "today" or "yesterday" plus the time; otherwise a medium date, with the year only for
	 * other years. Example: a note created last year and never updated shows the full medium date
	 * and the time.
	 */
	public String getDateString(){
        // return updated date if it available
		Date date = updatedDate == null? createdDate : updatedDate;

		Calendar date_cal = Calendar.getInstance();
		date_cal.setTime(date);

		Calendar today_cal = Calendar.getInstance();
		Calendar yesterday_cal = Calendar.getInstance();
		// Subtracting one calendar day handles month and year boundaries, so the YEAR comparison
		// below stays correct.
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
		if (date_cal.get(Calendar.YEAR) != today_cal.get(Calendar.YEAR)) {
			return LightConvertor.DATE_MEDIUM_FORMAT.format(date) + ", " +
					LightConvertor.formatTime(date);
		} else {
			return LightConvertor.getDateMediumInstanceWithoutYear().format(date) + ", " +
					LightConvertor.formatTime(date);
		}
	}

	@Override
	public String toString() {
		return "NoteItem{" +
				"noteId=" + noteId +
				", baseObjCode='" + baseObjCode + '\'' +
				", nameObj='" + nameObj + '\'' +
				", objType='" + objType + '\'' +
				", textNote='" + textNote + '\'' +
				", createdDate=" + createdDate +
				", updatedDate=" + updatedDate +
				'}';
	}
}
