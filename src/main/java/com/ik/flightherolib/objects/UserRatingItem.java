/*
 * Holds one user's standing in a rating list and caches its numbers on the device. fillFromCash
 * loads position, experience, next-level experience and level from a private SharedPreferences
 * file chosen by ratingType and type, and saveCash writes the same four keys back to that file.
 * Both methods reach the same file only while ratingType and type are unchanged.
 */
package com.ik.flightherolib.objects;

import android.content.Context;
import android.content.SharedPreferences;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.objects.server.UserItem;

public class UserRatingItem {
    public static final String RATING_LVL = "rating_lvl";
	public static int GLOBAL = 1;
	public static int SOCIAL = 1;
	public static int TRAVEL = 0;
	public static int BEGINNER = 0;

    public int type;
	public int ratingType;
	public int position;
	public UserItem user;
	public int experience;
	public int experienceNextLvl;
	public int level;

	public UserRatingItem() {
	}

	public UserRatingItem(int type, int ratingType) {
		this.type = type;
		this.ratingType = ratingType;
	}

	public UserRatingItem fillFromCash() {
		// The file name joins the prefix and both ints, so ratingType 1 with type 0 gives
		// "rating_lvl10". Keys that are not stored read as 0.
		SharedPreferences sp = FlightHero.getInstance().getSharedPreferences(RATING_LVL + ratingType + type, Context.MODE_PRIVATE);

		this.position = sp.getInt("position", 0);
		this.experience = sp.getInt("experience", 0);
		this.experienceNextLvl = sp.getInt("experienceNextLvl", 0);
		this.level = sp.getInt("level", 0);

		return this;
	}

	public int getExperienceNextLvl() {
        // Returns 10 when no positive value is stored, for example right after fillFromCash on an
        // empty file.
        return experienceNextLvl > 0? experienceNextLvl : 10;
    }

	public String getPosition(){
		// A position of 0 or less shows "..." instead of a number.
		return position > 0? "" + position : "...";
	}

	public void saveCash(){
		// commit writes synchronously and blocks the calling thread until the values are stored.
		FlightHero.getInstance().getSharedPreferences(RATING_LVL + ratingType + type, Context.MODE_PRIVATE).edit()
				.putInt("position", position)
				.putInt("experience", experience)
				.putInt("experienceNextLvl", experienceNextLvl)
				.putInt("level", level)
				.commit();
	}

	@Override
	public String toString() {
		return "UserRatingItem{" +
				"type=" + type +
				", position=" + position +
				", user=" + user +
				", experience=" + experience +
				", experienceNextLvl=" + experienceNextLvl +
				", level=" + level +
				'}';
	}
}
