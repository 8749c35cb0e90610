/*
 * Holds the fields Gson fills from a headline in the API reply, and can be passed between
 * components in a Parcel. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, with booleans as 1 or 0 ints, so a new field must go in the same
 * place in both.
 */
package com.ik.ttrss.types;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One tt-rss headline or article; field names follow the API's JSON keys.
 */
public class Article implements Parcelable {
	public int id;
	public boolean unread;
	public boolean marked;
	public boolean published;
	public int score;
	/**
	 * Seconds since the epoch; HeadlinesFragment multiplies it by 1000 for display.
	 */
	public int updated;
	public String title;
	public String link;
	public int feed_id;
	public String feed_title;
	public String excerpt;
	public String content;
	public String author;
	public String lang;

	public Article() {
	}

	public Article(Parcel in) {
		id = in.readInt();
		// Only 1 reads as true, matching the 1 or 0 written for booleans.
		unread = in.readInt() == 1;
		marked = in.readInt() == 1;
		published = in.readInt() == 1;
		score = in.readInt();
		updated = in.readInt();
		title = in.readString();
		link = in.readString();
		feed_id = in.readInt();
		feed_title = in.readString();
		excerpt = in.readString();
		content = in.readString();
		author = in.readString();
		lang = in.readString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeInt(unread ? 1 : 0);
		out.writeInt(marked ? 1 : 0);
		out.writeInt(published ? 1 : 0);
		out.writeInt(score);
		out.writeInt(updated);
		out.writeString(title);
		out.writeString(link);
		out.writeInt(feed_id);
		out.writeString(feed_title);
		out.writeString(excerpt);
		out.writeString(content);
		out.writeString(author);
		out.writeString(lang);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Parcelable requires this public static field under this name to rebuild Article objects from
	 * a Parcel.
	 */
	public static final Parcelable.Creator<Article> CREATOR = new Parcelable.Creator<Article>() {
		@Override
		public Article createFromParcel(Parcel in) {
			return new Article(in);
		}

		@Override
		public Article[] newArray(int size) {
			return new Article[size];
		}
	};
}
