/*
 * Turns the app's language and theme settings into Android resource configuration and supplies
 * localized text for flight screens: statuses, weekday names, counts, distances and weights.
 * Static fields hold the active language index, locale and status labels for all callers, so every
 * static formatter reads whatever init or the last changeLocalization stored. An instance is bound
 * to one activity: the constructor records the language setting and applies it at once, and
 * onResume later compares the settings against that snapshot and the activity's theme, restarting
 * the activity when either changed. Index 1 (Russian) gets hand-built phrases with plural forms;
 * the other languages read string resources.
 */
package com.ik.flightherolib.utils.localize;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.ik.flightherolib.BaseFragmentActivity;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.objects.UserRatingItem;
import com.ik.flightherolib.utils.LightConvertor;
import com.ik.flightherolib.utils.SettingsDataHelper;

import java.util.Calendar;
import java.util.Locale;

public class LocaleController {

	/**
	 * Set by init from the system locale or by changeLocalization from the language setting; other
	 * methods read it.
	 */
	public static Locale currentLocale;
	/**
	 * Numbering shared by getLocaleIndex and getLanguageCodeByIndex; 0 is English and also the
	 * fallback.
	 */
	public static int languageIndex;
	/**
	 * Filled from R.array.status by init or changeLocalization; getLocalizedStatus reads indices 0
	 * to 8, so it must run after one of them.
	 */
	public static String[] statusNames;
	public static String[] secondStatusNames;
	/**
	 * Language setting at construction or last reapply, used by isChanged and onResume.
	 */
	public int savedLanguage;
	public Activity activity;

	/**
	 * The snapshot is taken before changeLocalization, so a new controller starts out unchanged.
	 */
	public LocaleController(Activity activity) {
		this.activity = activity;
		savedLanguage = getLanguageSetting();

		changeLocalization();
	}

	/**
	 * The activity must be a BaseFragmentActivity; on a mismatch the new theme is stored and the
	 * activity is finished and started again with its own intent.
	 */
	public void changeToTheme() {
		if (((BaseFragmentActivity) activity).myTheme != getTheme()) {
			((BaseFragmentActivity) activity).myTheme = getTheme();
			activity.finish();
			activity.startActivity(activity.getIntent());
		}
	}

	public static int getTheme() {
		return SettingsDataHelper.getData("Theme");
	}

	public boolean isChanged() {
		return savedLanguage != getLanguageSetting();
	}

	/**
	 * In Russian the history word comes first, followed by a genitive phrase; in other languages
	 * the rating type's resource string comes first and the history word follows.
	 */
	public static String getRatingTitleLocale(int type) {
		String title = "";
		if (languageIndex == 1) {
			String rt = "";
			if (type == UserRatingItem.TRAVEL) {
				rt = "путешествий";
			} else {
				rt = "социальной активности";
			}
			title = FlightHero.getInstance().getResources().getString(R.string.history) + " " + rt;
		} else {
			if (type == UserRatingItem.TRAVEL) {
				title = FlightHero.getInstance().getResources().getString(R.string.traveling);
			} else {
				title = FlightHero.getInstance().getResources().getString(R.string.social_activity);
			}
			title += " " + FlightHero.getInstance().getResources().getString(R.string.history);
		}

		return title;
	}

	// Russian plural forms depend on the last digits of the count
	public static String getLocaleComments(int count) {
		String text = "";
		if (languageIndex == 1) {
			// Remainders 5 to 20 modulo 100 always take the many form; for example 11, 12 and 114
			// all do.
			if (count % 100 > 4 && count % 100 < 21) {
				text = count + " отзывов";
			} else {
				// Otherwise the last digit decides: 21 ends in 1 and takes the singular, 23 takes
				// the few form, and 25 or 30 take the many form.
				int hc = count % 10;
				if (hc == 1) {
					text = count + " отзыв";
				} else if (hc > 1 && hc < 5) {
					text = count + " отзыва";
				} else {
					text = count + " отзывов";
				}
			}
		} else {
			text = count + " ";
			text += FlightHero.getInstance().getResources().getString(R.string.reviews).toLowerCase();
		}

		return text;
	}

	/**
	 * Uses the system locale, not the saved language setting, so languageIndex may differ from the
	 * setting until changeLocalization runs.
	 */
	public static void init() {
		statusNames = FlightHero.getInstance().getResources().getStringArray(R.array.status);
		FlightHero.getInstance().getResources().getString(R.string.status_planned);
		secondStatusNames = new String[2];
		secondStatusNames[0] = FlightHero.getInstance().getResources().getString(R.string.is_on_time);
		secondStatusNames[1] = FlightHero.getInstance().getResources().getString(R.string.is_delayed);

		currentLocale = FlightHero.getInstance().getResources().getConfiguration().locale;
		String lang = currentLocale.getLanguage();
		languageIndex = getLocaleIndex(lang);
	}

	/**
	 * Any code not listed, including null-free strings like "en", maps to 0; values 1 to 29 match
	 * getLanguageCodeByIndex.
	 */
	public static int getLocaleIndex(String lang) {
		int langIndex = 0;
		if (lang.equals("ru")) {
			langIndex = 1;
		} else if (lang.equals("de")) {
			langIndex = 2;
		} else if (lang.equals("ja")) {
			langIndex = 3;
		} else if (lang.equals("es")) {
			langIndex = 4;
		} else if (lang.equals("fr")) {
			langIndex = 5;
		} else if (lang.equals("it")) {
			langIndex = 6;
		} else if (lang.equals("zh")) {
			langIndex = 7;
		} else if (lang.equals("uk")) {
			langIndex = 8;
		} else if (lang.equals("nl")) {
			langIndex = 9;
		} else if (lang.equals("pt")) {
			langIndex = 10;
		} else if (lang.equals("da")) {
			langIndex = 11;
		} else if (lang.equals("fi")) {
			langIndex = 12;
		} else if (lang.equals("nb")) {
			langIndex = 13;
		} else if (lang.equals("sv")) {
			langIndex = 14;
		} else if (lang.equals("ko")) {
			langIndex = 15;
		} else if (lang.equals("pl")) {
			langIndex = 16;
		} else if (lang.equals("tr")) {
			langIndex = 17;
		} else if (lang.equals("hr")) {
			langIndex = 18;
		} else if (lang.equals("cs")) {
			langIndex = 19;
		} else if (lang.equals("el")) {
			langIndex = 20;
		} else if (lang.equals("ro")) {
			langIndex = 21;
		} else if (lang.equals("sk")) {
			langIndex = 22;
		} else if (lang.equals("th")) {
			langIndex = 23;
		} else if (lang.equals("in")) {
			langIndex = 24;
		} else if (lang.equals("ms")) {
			langIndex = 25;
		} else if (lang.equals("ca")) {
			langIndex = 26;
		} else if (lang.equals("hu")) {
			langIndex = 27;
		} else if (lang.equals("vi")) {
			langIndex = 28;
		} else if (lang.equals("ar")) {
			langIndex = 29;
		} else {
			langIndex = 0;
		}
		return langIndex;
	}

	/**
	 * The Russian phrases carry a leading space; the resource string is returned as is.
	 */
	public static String getLocaleAirport(boolean upper) {
		if (languageIndex == 1) {
			if (upper) {
				return " Аэропорта";
			} else {
				return " Аэропорт";
			}
		} else {
			return FlightHero.getInstance().getResources().getString(R.string.airport);
		}
	}

	public static String getAirportLocale() {
		if (languageIndex == 1) {
			return "аэропорту";
		} else {
			return FlightHero.getInstance().getResources().getString(R.string.airport).toLowerCase();
		}
	}

	public static String getAirlineLocale() {
		if (languageIndex == 1) {
			return "авиакомпании";
		} else {
			return FlightHero.getInstance().getResources().getString(R.string.airline).toLowerCase();
		}
	}

	public static String getFlightLocale() {
		if (languageIndex == 1) {
			return "рейсу";
		} else {
			return FlightHero.getInstance().getResources().getString(R.string.flight).toLowerCase();
		}
	}

	public static String getLocalePercentFlight() {
		if (languageIndex == 1) {
			return "" + " рейсов";
		} else {
			return " " + FlightHero.getInstance().getResources().getString(R.string.flight);
		}
	}

	/**
	 * A negative Vert_vel setting falls back to the general units setting; a label index that is
	 * negative or past the end of speed_vert uses label 0.
	 */
	public static String getLocaleVertVel(int vertVel) {
		int units = SettingsDataHelper.getData("Vert_vel");
		if (units < 0) {
			units = SettingsDataHelper.getData("units");
		}
		String res = String.valueOf(LightConvertor.getVertVelFromFpM(vertVel, units));

		String[] vv = FlightHero.getInstance().getResources().getStringArray(R.array.speed_vert);
		res += " ";
		res += units >= 0  && vv.length > units ? vv[units] : vv[0];
		return res;
	}

	/**
	 * The unit index comes from the Altitude setting; Russian plural endings apply only when that
	 * index is 0 and are chosen from the raw weight, not the converted value.
	 */
	public static String getLocaleWeight(int weight) {
		int units = SettingsDataHelper.getData("Altitude");
		int value = (int) LightConvertor.getWeight(weight, units);
		String res = String.valueOf(value);
		if (units == 0 && languageIndex == 1) {
			if (weight % 100 > 4 && weight % 100 < 21) {
				res += " футов";
			} else {
				int hc = weight % 10;
				if (hc == 1) {
					res += " фут";
				} else if (hc > 1 && hc < 5) {
					res += " фута";
				} else {
					res += " футов";
				}
			}
		} else {

			String[] al = FlightHero.getInstance().getResources().getStringArray(R.array.altitude);
			res += " ";
			// An index past the end of the altitude array falls back to label 0.
			res += al.length > units ? al[units] : al[0];
		}
		return res;
	}

	public static String getLocaleDistance(int distance) {
		return getLocaleDistance(distance, true, false);
	}

	public static String getLocaleDistanceShort(int distance) {
		return getLocaleDistance(distance, true, true);
	}

	/**
	 * With needConvert false the number is shown as given; isShort matters only for English with
	 * unit index 0, which uses the short resource label.
	 */
	public static String getLocaleDistance(int distance, boolean needConvert, boolean isShort) {
		int units = SettingsDataHelper.getData("Distance");
		String res;
		if (needConvert) {
			res = String.valueOf(LightConvertor.getSpeedOrDistanceFromKmph(distance, units));
		} else {
			res = "" + distance;
		}

		if (units == 0 && languageIndex == 1) {
			// The Russian branch parses the formatted number back to pick the plural form; for
			// example 3 takes the few form, 12 the many form.
			int value = Integer.parseInt(res);
			if (value % 100 > 4 && value % 100 < 21) {
				res += " миль";
			} else {
				int hc = value % 10;
				if (hc == 1) {
					res += " миля";
				} else if (hc > 1 && hc < 5) {
					res += " мили";
				} else {
					res += " миль";
				}
			}
		} else {
			if (units == 0 && languageIndex == 0 && isShort) {
				return res + " " + FlightHero.getInstance().getResources().getString(R.string.mil);
			} else {
				String[] al = FlightHero.getInstance().getResources().getStringArray(R.array.visiblity_new);
				res += " ";
				res += al.length > units ? al[units] : al[0];
			}
		}
		return res;
	}

	/**
	 * Reads the Country key from the Setting_country preferences, defaulting to the system
	 * locale's country, and uses US when that is empty.
	 */
	public final String getCountry() {
		String country = activity.getSharedPreferences("Setting_country", Context.MODE_PRIVATE).getString("Country", FlightHero.getInstance().getResources().getConfiguration().locale.getCountry());
		if (TextUtils.isEmpty(country)) {
			country = "US";
		}
		return country;
	}

	public static Locale getLocale() {
		return currentLocale;
	}

	/**
	 * Applies currentLocale to the application resources and default locale only; unlike
	 * changeLocalization it does not touch the activity's resources, layout direction or status
	 * labels.
	 */
	public static void updateLocale() {
		Locale.setDefault(getLocale());
		Configuration config = new Configuration();
		config.locale = getLocale();
		Resources resources = FlightHero.getInstance().getResources();
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}

	public static int getLanguageSetting() {
		return SettingsDataHelper.getData("Language");
	}

	/**
	 * Index of the language the app currently shows (1 is Russian); see getLocaleIndex.
	 */
	public static int getLocalization() {
		return languageIndex;
	}

	/**
	 * Rebuilds the locale from the saved language and stored country, pushes it to both the
	 * application and activity resources, then reloads the status labels so they follow the new
	 * language; LightConvertor is told last.
	 */
	public void changeLocalization() {
		languageIndex = getLanguageSetting();
		String newLanguage = getLanguageCodeByIndex(languageIndex);
		if (!TextUtils.isEmpty(newLanguage)) {
			String country = getCountry();
			currentLocale = new Locale(newLanguage, country);
			Locale.setDefault(currentLocale);
			Configuration config = new Configuration();
			config.locale = currentLocale;
			// Layout direction is set only on API 17 and later, where
			// Configuration.setLayoutDirection exists.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) config.setLayoutDirection(currentLocale);
			Resources resources = FlightHero.getInstance().getResources();
			resources.updateConfiguration(config, resources.getDisplayMetrics());
			activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
			statusNames = resources.getStringArray(R.array.status);
			resources.getString(R.string.status_planned);
			secondStatusNames = new String[2];
			secondStatusNames[0] = resources.getString(R.string.is_on_time);
			secondStatusNames[1] = resources.getString(R.string.is_delayed);

			LightConvertor.changeCurrentLocale();
		}
	}

	/**
	 * Indices outside 0 to 29 fall into the default case and give "en".
	 */
	public static String getLanguageCodeByIndex(int newLanguageIndex){
		String newLanguage;
		switch (newLanguageIndex) {
			default:
			case 0:
				newLanguage = "en";
				break;
			case 1:
				newLanguage = "ru";
				break;
			case 2:
				newLanguage = "de";
				break;
			case 3:
				newLanguage = "ja";
				break;
			case 4:
				newLanguage = "es";
				break;
			case 5:
				newLanguage = "fr";
				break;
			case 6:
				newLanguage = "it";
				break;
			case 7:
				newLanguage = "zh";
				break;
			case 8:
				newLanguage = "uk";
				break;
			case 9:
				newLanguage = "nl";
				break;
			case 10:
				newLanguage = "pt";
				break;
			case 11:
				newLanguage = "da";
				break;
			case 12:
				newLanguage = "fi";
				break;
			case 13:
				newLanguage = "nb";
				break;
			case 14:
				newLanguage = "sv";
				break;
			case 15:
				newLanguage = "ko";
				break;
			case 16:
				newLanguage = "pl";
				break;
			case 17:
				newLanguage = "tr";
				break;
			case 18:
				newLanguage = "hr";
				break;
			case 19:
				newLanguage = "cs";
				break;
			case 20:
				newLanguage = "el";
				break;
			case 21:
				newLanguage = "ro";
				break;
			case 22:
				newLanguage = "sk";
				break;
			case 23:
				newLanguage = "th";
				break;
			case 24:
				newLanguage = "in";
				break;
			case 25:
				newLanguage = "ms";
				break;
			case 26:
				newLanguage = "ca";
				break;
			case 27:
				newLanguage = "hu";
				break;
			case 28:
				newLanguage = "vi";
				break;
			case 29:
				newLanguage = "ar";
				break;
		}
		return newLanguage;
	}

	/**
	 * Entry day minus 1 holds that day's short name, Calendar.SUNDAY being 1, so index 0 is
	 * Sunday; names come from Locale.getDefault, which changeLocalization or updateLocale sets.
	 */
	public static String[] getShortDayWeeks() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		String week[] = new String[7];
		for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
			cal = Calendar.getInstance();
			cal.set(Calendar.DAY_OF_WEEK, day);
			week[day - 1] = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
		}
		return week;
	}

	// For languages other than English the week starts on Monday
	public static String [] getLocalizedDaysWeek(){
		// Rotates left by one: Sunday to Saturday becomes Monday to Saturday, then Sunday last;
		// the copy keeps the original order while slots are overwritten.
		String [] daysWeek = LocaleController.getShortDayWeeks();
		if(LocaleController.languageIndex != 0){
			String [] clone = daysWeek.clone();
			for(int c = 1; c < clone.length; ++c){
				daysWeek[c - 1] = clone[c];
			}
			daysWeek[clone.length - 1] = clone[0];
		}
		return daysWeek;
	}

	/**
	 * Only the first character is read; S and P share index 4, and an empty string or unknown
	 * letter gives index 6.
	 */
	public static String getLocalizedStatus(String status) {
		if (status.length() == 0) {
			return statusNames[6];
		}
		char ch = status.charAt(0);
		switch (ch) {
			case 'S':
				return statusNames[4];
			case 'P':
				return statusNames[4];
			case 'C':
				return statusNames[1];
			case 'N':
				return statusNames[7];
			case 'M':
				return statusNames[8];
			case 'L':
				return statusNames[0];
			case 'D':
				return statusNames[3];
			case 'R':
				return statusNames[2];
			case 'E':
				return statusNames[5];
			default:
				return statusNames[6];
		}
	}

	public static String getLocalizedSecondStatus(int delay) {
        // Zero and negative delays both pick entry 0; only a positive delay picks entry 1.
        int i = delay > 0 ? 1 : 0;
		return secondStatusNames[i];
	}

	/**
	 * A Theme setting above zero picks the light style; zero or negative picks the dark one.
	 */
	public void onActivityCreateSetTheme() {
		activity.setTheme(SettingsDataHelper.getData("Theme") > 0 ? R.style.Theme_Light : R.style.Theme_Dark);
	}

	/**
	 * Returns true when it has restarted the activity, so the caller can stop its resume work; the
	 * activity must be a BaseFragmentActivity.
	 */
	public boolean onResume() {
		if (savedLanguage != getLanguageSetting() || ((BaseFragmentActivity) activity).myTheme != getTheme()) {
			if (savedLanguage != getLanguageSetting()) {
				// The language is reapplied before the snapshot is refreshed, so the restarted
				// activity comes back with the new resources.
				changeLocalization();
				savedLanguage = getLanguageSetting();
				languageIndex = savedLanguage;
			}
			if (((BaseFragmentActivity) activity).myTheme != getTheme()) {
				((BaseFragmentActivity) activity).myTheme = getTheme();
			}
			activity.finish();
			activity.startActivity(activity.getIntent());

			return true;
		}

		return false;
	}
}
