/*
 * Maps numeric place-type ids to display names and white icon drawables. It stores the user's
 * selected types in a private SharedPreferences file, keyed by the id as a string. getInstance
 * builds the single instance on first use with the application context, and its init fills the
 * static name array and the 30-entry icon map that every other method reads. Selection defaults to
 * on for id 6 only, both when listing types and when building the selected-id string.
 */
package com.ik.flightherolib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.objects.server.PlaceType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaceTypeUtils {

    public static final Map<Integer, Integer> iconResources = new HashMap<>();
    public static final String PLACE_TYPES_PREFS = "place_types_prefs";
    /**
     * The static fields are filled by init, so every member below needs getInstance to have run
     * first.
     */
    public static PlaceTypeUtils instance;
    public static SharedPreferences prefs;
    public static String[] typeNames;

    public static PlaceTypeUtils getInstance() {
        if (instance == null) {
            instance = new PlaceTypeUtils();
            instance.init(FlightHero.getInstance());
        }
        return instance;
    }

    /**
     * Running init again reloads the preferences and names and overwrites the same 30 map keys, 0
     * through 29.
     */
    public final void init(Context context) {
        prefs = context.getSharedPreferences(PLACE_TYPES_PREFS, Context.MODE_PRIVATE);
        typeNames = context.getResources().getStringArray(R.array.place_types);
        iconResources.put(0, R.drawable.sample);
        iconResources.put(1, R.drawable.icn_white_airport);
        iconResources.put(2, R.drawable.icn_white_amusement);
        iconResources.put(3, R.drawable.icn_white_aquarium);
        iconResources.put(4, R.drawable.icn_white_art);
        iconResources.put(5, R.drawable.icn_white_beer);
        iconResources.put(6, R.drawable.icn_white_coffee);
        iconResources.put(7, R.drawable.icn_white_camp);
        iconResources.put(8, R.drawable.icn_white_carrental);
        iconResources.put(9, R.drawable.icn_white_casino);
        iconResources.put(10, R.drawable.icn_white_cemetery);
        iconResources.put(11, R.drawable.icn_white_church);
        iconResources.put(12, R.drawable.icn_white_cityhall);
        iconResources.put(13, R.drawable.icn_white_gavel);
        iconResources.put(14, R.drawable.icn_white_passport);
        iconResources.put(15, R.drawable.icn_white_dinning);
        iconResources.put(16, R.drawable.icn_white_spa);
        iconResources.put(17, R.drawable.icn_white_hindu);
        iconResources.put(18, R.drawable.icn_white_library);
        iconResources.put(19, R.drawable.icn_white_mosque);
        iconResources.put(20, R.drawable.icn_white_museum);
        iconResources.put(21, R.drawable.icn_white_cocktail);
        iconResources.put(22, R.drawable.icn_white_park);
        iconResources.put(23, R.drawable.icn_white_worship);
        iconResources.put(24, R.drawable.icn_white_restaurant);
        iconResources.put(25, R.drawable.icn_white_rv);
        iconResources.put(26, R.drawable.icn_white_stadium);
        iconResources.put(27, R.drawable.icn_white_synagogue);
        iconResources.put(28, R.drawable.icn_white_school);
        iconResources.put(29, R.drawable.icn_white_pets);
    }

    public int getIcnRes(int id) {
        // Unboxing a missing key throws NullPointerException, so ids outside 0..29 must be checked
        // with isNormalType first.
        return iconResources.get(id);
    }

    public boolean isNormalType(int id) {
        return iconResources.containsKey(id);
    }

    /**
     * Joins the names by id with ", " and trims the trailing separator: ids {1, 6} give
     * typeNames[1] + ", " + typeNames[6], and a null or empty array gives "".
     */
    public String convertTypeArrayToString(int[] typesId) {
        StringBuilder build = new StringBuilder();
        if (typesId != null)
            for (int i = 0; i < typesId.length; i++) {
                // Each id indexes typeNames directly, so it must lie within the array.
                build.append(typeNames[typesId[i]]);
                build.append(", ");
            }
        String s = build.toString();
        if (s.endsWith(", "))
            s = s.substring(0, s.length() - 2);
        return s;
    }

    public List<PlaceType> getTypeList() {
        List<PlaceType> list = new ArrayList<>();
        // Starts at 1, which leaves id 0 out, and skips ids 15, 16 and 23, although
        // getSelectedTypes still reads their stored flags.
        for (int i = 1; i < typeNames.length; i++) {
            if (i != 15 && i != 16 && i != 23)
                list.add(new PlaceType(i, typeNames[i], getIcnRes(i), prefs.getInt("" + i, i == 6 ? 1 : 0) > 0));
        }
        return list;
    }

    public String getSelectedTypes() {
        StringBuilder build = new StringBuilder();
        // With no saved choices the result is "6"; selecting 2 and 6 gives "2,6".
        for (int i = 1; i < typeNames.length; i++) {
            if (prefs.getInt("" + i, i == 6 ? 1 : 0) > 0)
                build.append(i).append(",");
        }
        String s = build.toString();
        if (s.endsWith(","))
            s = s.substring(0, s.length() - 1);
        return s;
    }

    public void saveSelectedTypes(List<PlaceType> list) {
        for (PlaceType t : list) {
            // Each entry gets its own editor and a synchronous commit before the next one is
            // written.
            prefs.edit().putInt("" + t.typeId, t.checked ? 1 : 0).commit();
        }
    }

    public String[] getPlacesTypeName() {
        return typeNames;
    }
}
