/*
 * Gives the app read-only access to a bundled SQLite database of airports, cities, airlines,
 * aircraft, seat maps, airport plans and countries, all through one shared INSTANCE. initialize
 * calls checkDbExist, which derives dbDirectory and a per-version dbFileName and sets initialized
 * if that file exists. Otherwise initDB deletes old "fly" files, copies fly.zip from the assets
 * and unzips it into place. isDbReady, called at the start of most query methods, opens the
 * database on first use once initialized is set. Query methods build SQL, walk the cursor and turn
 * each row into an AirportItem or AirlineItem through fillAirport, fillHub or fillAirline; these
 * read columns partly by position and run getCountry for each airport or hub row, so SELECT column
 * order and the fill methods must stay in step.
 */
package com.ik.flightherolib.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.google.android.gms.maps.model.LatLng;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.Router;
import com.ik.flightherolib.database.tables.RentalcarsTable;
import com.ik.flightherolib.objects.Aircraft;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.BaseGroupObject;
import com.ik.flightherolib.objects.BaseObject;
import com.ik.flightherolib.utils.L;
import com.ik.flightherolib.utils.LightConvertor;
import com.ik.flightherolib.utils.localize.LocaleController;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

/**
 * Every method except openDatabase, closeDatabase and finalize is static and works on INSTANCE.
 * The lint suppression covers the toUpperCase and toLowerCase calls made without an explicit
 * Locale.
 */
@SuppressLint("DefaultLocale")
public class DBConnector {
	public static final String TAG = DBConnector.class.getName();
	
	/**
	 * Set by checkDbExist when the versioned file already exists, or by initDB after a successful
	 * unzip. isDbReady opens the database only while this is true.
	 */
	public boolean initialized = false;
	/**
	 * Null until openDatabase succeeds; it is opened read-only, so no method here writes to it.
	 */
	public SQLiteDatabase database = null;
    /**
     * Filled by checkDbExist with the app cache directory plus a trailing "/", so that file names
     * can be appended directly to it.
     */
    public String dbDirectory = "";
    /**
     * Built by checkDbExist as "fly" + versionName + ".sql", so each app version looks for its own
     * file. initDB removes every older file whose name contains "fly".
     */
    public String dbFileName = "";

	/**
	 * Eagerly created singleton that holds the connection state shared by all static methods.
	 */
	public static final DBConnector INSTANCE = new DBConnector();
	
	/**
	 * Replaced with a new RentalcarsTable on each successful openDatabase; it stays null until
	 * then.
	 */
	public static RentalcarsTable rentalcarsTable = null;
	
	/**
	 * Reports only the flag and does not open or check the connection; isDbReady does both.
	 */
	public static boolean isInitialized(){
		return INSTANCE.initialized;
	}
	
	/**
	 * Appends matching airports to the caller's list, then sorts that whole list by city,
	 * including entries already there. A row whose code equals the search text, ignoring case, is
	 * pulled out, marked MATCHED and inserted at index 0 after the sort, so it stays first.
	 * Favourite flags are then applied to the whole list.
	 */
	public static void findAirports(List<AirportItem> airports,int limit, String searchString){

		if (!isDbReady())
			return;
		
		Cursor cursor = null;
		AirportItem airport = null;
		try{
			String searchcode = "";
			Comparator cmp = null;
			if (TextUtils.isEmpty(searchString))
				return;

			cmp = AirportItem.getComparatorCity();
			
			// Only text that is not already all uppercase gets recased. The first character is
			// uppercased, the character after each '-' or ' ' is uppercased, and the rest is
			// lowercased: "new york" becomes "New York", "st-denis" becomes "St-Denis", and "JFK"
			// is left as it is.
			if (!searchString.toUpperCase().equals(searchString))	{
				String search = searchString;
				StringBuilder sb = new StringBuilder();
				char[] charstring = new char[search.length()];
				search.getChars(0, search.length(), charstring, 0);
	        	// charstring has at least one element here, because empty text returned earlier.
	        	sb.append(String.valueOf(charstring[0]).toUpperCase());
	        	boolean uppercase = false;
				
		        for (int i = 1; i < charstring.length; i++) {
		        	if(uppercase){
		        		uppercase = false;
		        		sb.append(String.valueOf(charstring[i]).toUpperCase());
		        	} else {
		        		sb.append(String.valueOf(charstring[i]).toLowerCase());
		        		
		        	}
		        	// The flag is set after the separator itself is appended, so it affects only
		        	// the next character.
		        	if(charstring[i] == '-' || charstring[i] == ' ')
		        		uppercase = true;
		        }
		        searchString = sb.toString();
			}
			// Appending "%" makes every LIKE arm a starts-with match. A '%' or '_' typed by the
			// user also acts as a LIKE wildcard.
			String prefix = searchString + "%";
			// UNION drops duplicate rows, so an airport hit by several arms appears once. All arms
			// select the same 12 columns in the order fillAirport reads by position. With only 12
			// columns, fillAirport skips elevation, major-airport flag and time zone for these
			// results.
			searchcode += "SELECT AIRPORT_CODE, NAME, NAME_ORIGINAL, CITY, CITY_ORIGINAL, STATE_CODE, COUNTRY_CODE, CLASSIFICATION, LATITUDE, LONGITUDE, AIRPORT_ICAO_CODE, TWITTER FROM airports Where AIRPORT_CODE LIKE ? "
					+"union SELECT AIRPORT_CODE, NAME, NAME_ORIGINAL, CITY, CITY_ORIGINAL, STATE_CODE, COUNTRY_CODE, CLASSIFICATION, LATITUDE, LONGITUDE, AIRPORT_ICAO_CODE, TWITTER FROM airports Where AIRPORT_ICAO_CODE LIKE ? "
					+"union SELECT AIRPORT_CODE, NAME, NAME_ORIGINAL, CITY, CITY_ORIGINAL, STATE_CODE, COUNTRY_CODE, CLASSIFICATION, LATITUDE, LONGITUDE, AIRPORT_ICAO_CODE, TWITTER FROM airports Where NAME LIKE ? "
					+"union SELECT AIRPORT_CODE, NAME, NAME_ORIGINAL, CITY, CITY_ORIGINAL, STATE_CODE, COUNTRY_CODE, CLASSIFICATION, LATITUDE, LONGITUDE, AIRPORT_ICAO_CODE, TWITTER FROM airports Where NAME_ORIGINAL LIKE ? "
					+"union SELECT AIRPORT_CODE, NAME, NAME_ORIGINAL, CITY, CITY_ORIGINAL, STATE_CODE, COUNTRY_CODE, CLASSIFICATION, LATITUDE, LONGITUDE, AIRPORT_ICAO_CODE, TWITTER FROM airports Where CITY LIKE ? "
					+"union SELECT AIRPORT_CODE, NAME, NAME_ORIGINAL, CITY, CITY_ORIGINAL, STATE_CODE, COUNTRY_CODE, CLASSIFICATION, LATITUDE, LONGITUDE, AIRPORT_ICAO_CODE, TWITTER FROM airports Where CITY_ORIGINAL LIKE ? "
					+"union SELECT AIRPORT_CODE, NAME, NAME_ORIGINAL, CITY, CITY_ORIGINAL, STATE_CODE, COUNTRY_CODE, CLASSIFICATION, LATITUDE, LONGITUDE, AIRPORT_ICAO_CODE, TWITTER FROM airports Where COUNTRY_CODE LIKE ? "
					
					+"union SELECT AIRPORT_CODE, NAME, NAME_ORIGINAL, CITY, CITY_ORIGINAL, STATE_CODE, COUNTRY_CODE, CLASSIFICATION, LATITUDE, LONGITUDE, AIRPORT_ICAO_CODE, TWITTER FROM airports Where AIRPORT_CODE = ? "
					+"union SELECT AIRPORT_CODE, NAME, NAME_ORIGINAL, CITY, CITY_ORIGINAL, STATE_CODE, COUNTRY_CODE, CLASSIFICATION, LATITUDE, LONGITUDE, AIRPORT_ICAO_CODE, TWITTER FROM airports where COUNTRY_CODE in (select CODE from countries_ru WHERE NAME LIKE ? COLLATE NOCASE) "
					+"union SELECT AIRPORT_CODE, NAME, NAME_ORIGINAL, CITY, CITY_ORIGINAL, STATE_CODE, COUNTRY_CODE, CLASSIFICATION, LATITUDE, LONGITUDE, AIRPORT_ICAO_CODE, TWITTER FROM airports where COUNTRY_CODE in (select CODE from countries where NAME LIKE ?) ";
			
			// In a compound SELECT the ORDER BY and LIMIT apply to the whole union, so at most 10
			// rows come back, lowest CLASSIFICATION first, before the Java sort reorders them by
			// city.
			searchcode +=" order by CLASSIFICATION " +"LIMIT " +10;
			// The argument order must match the placeholders: seven prefix patterns, then the bare
			// text for the exact AIRPORT_CODE = ? arm, then two prefix patterns for the
			// country-name arms.
			cursor = INSTANCE.database.rawQuery(searchcode, 
					new String[] {prefix, prefix, prefix, prefix, prefix, prefix, prefix, searchString, prefix, prefix});
			if(cursor!=null && cursor.moveToFirst())
		        do{
		    		AirportItem airportItem = createAirport(cursor);
		    		// If several rows match the code, only the last one is kept as the match;
		    		// earlier ones are dropped from the results.
		    		if(airportItem.code.equalsIgnoreCase(searchString)){
		    			airportItem.itemType = BaseObject.SearchType.MATCHED;
		    			airportItem.groupName = FlightHero.getInstance().getResources().getString(R.string.Airport_CODMatch);
		    			airport = airportItem;
		    		} else {
		    			airports.add(airportItem);
		    		}
		        } while (cursor.moveToNext());        

			// The comparator sorts every element of the list, including hubs that
			// findAirportsAndHubs added before this call.
			if(airports.size()>0)
				Collections.sort(airports, cmp);
			// The match is inserted after the sort so the comparator cannot move it away from the
			// front.
			if (airport!= null)
				airports.add(0, airport);
			StorageHelper.getInstance().getAirportsFavorites().markFavorite(airports);
		} catch (Exception e){
			// a failed search leaves the list as it is
			L.logE(e);
		} finally {
			// Runs on success, early return and exception alike; the isClosed check avoids closing
			// twice.
			if(cursor != null && !cursor.isClosed()) cursor.close();
		}

	}
	
	/**
	 * Returns the airports inside a square latitude/longitude box around the point, sorted by city
	 * rather than distance, with no row limit. It returns an empty list, not null, when the
	 * database is not ready or the query fails.
	 */
	public static List<AirportItem> findNearestAirports(double latitude, double longitude, int range){
		List<AirportItem> airports = new ArrayList<AirportItem>();

		if (!isDbReady())
			return airports;
		
		Cursor cursor = null;
		try {
			Comparator cmp = AirportItem.getComparatorCity();
			
			// About 100 km per degree: a range of 250000 gives 2.5 degrees on each side.
			double delta4grad = range/1000.0/100;
			double latmin = latitude  - delta4grad;
			double latmax = latitude  + delta4grad;
			double longmin = longitude - delta4grad;
			double longmax = longitude + delta4grad;
			// The bounds are concatenated into the SQL as Java's decimal text for doubles rather
			// than bound as arguments.
			String query = "SELECT AIRPORT_CODE, NAME, NAME_ORIGINAL, CITY, CITY_ORIGINAL, STATE_CODE, COUNTRY_CODE, CLASSIFICATION, LATITUDE, LONGITUDE, AIRPORT_ICAO_CODE, TWITTER FROM airports" +
					" WHERE LATITUDE between "+latmin+" and "+latmax+" and LONGITUDE between "+longmin+" and "+longmax;
			cursor = INSTANCE.database.rawQuery(query, null);
			if(cursor!=null && cursor.moveToFirst())
				do{
					AirportItem airportItem = createAirport(cursor);
					airports.add(airportItem);
				} while (cursor.moveToNext());        

			if(airports.size()>0)
				Collections.sort(airports, cmp);
		} catch (Exception e){
			e.printStackTrace();
		}
		finally {
			if(cursor != null && !cursor.isClosed()) cursor.close();
		}
		return airports;
	}

	/**
	 * Builds one city entry per CITY_CODE from airports whose code, city or original city name
	 * starts with the text, keeping only rows with CLASSIFICATION below 5 and a non-null city
	 * code. A code match is moved to the front after the city sort, as in findAirports.
	 */
	public static void findHubs(List<AirportItem> airports, String searchString){

		if (!isDbReady())
			return;
		
		Cursor cursor = null;
		AirportItem airport = null;
		
		try{
			String searchcode = "";
			Comparator cmp = null;
			if (TextUtils.isEmpty(searchString))
				return;

			cmp = AirportItem.getComparatorCity();
			
			// Same recasing as in findAirports: the first character and each character after '-'
			// or ' ' are uppercased, and the rest lowercased.
			if (!searchString.toUpperCase().equals(searchString))	{
				String search = searchString;
				StringBuilder sb = new StringBuilder();
				char[] charstring = new char[search.length()];
				search.getChars(0, search.length(), charstring, 0);
				sb.append(String.valueOf(charstring[0]).toUpperCase());
				boolean uppercase = false;
		
		        for (int i = 1; i < charstring.length; i++) {
		        	if(uppercase){
		        		uppercase = false;
		        		sb.append(String.valueOf(charstring[i]).toUpperCase());
		        	} else {
		        		sb.append(String.valueOf(charstring[i]).toLowerCase());
		        		
		        	}
		        	if(charstring[i] == '-' || charstring[i] == ' ')
		        		uppercase = true;
		        }
		        searchString = sb.toString();
			}
			String prefix = searchString + "%";
			// GROUP BY CITY_CODE collapses a city's airports into one row. SQLite takes the other,
			// non-aggregated columns from one of the grouped rows. The column order matches what
			// fillHub reads by position: code, city, original city, state, country.
			searchcode += "SELECT * FROM ( SELECT CITY_CODE, CITY, CITY_ORIGINAL, STATE_CODE, COUNTRY_CODE, CLASSIFICATION FROM airports" +
					" Where CITY_CODE" +" LIKE ? union" +
					" SELECT CITY_CODE, CITY, CITY_ORIGINAL, STATE_CODE, COUNTRY_CODE, CLASSIFICATION FROM airports" +
					" Where CITY" +" LIKE ? union" +
					" SELECT CITY_CODE, CITY, CITY_ORIGINAL, STATE_CODE, COUNTRY_CODE, CLASSIFICATION FROM airports" +
					" Where CITY_ORIGINAL" +" LIKE ?)" +
					" WHERE CITY_CODE NOTNULL and CLASSIFICATION < " + 5 +
					" group by CITY_CODE " +
					" order by CLASSIFICATION " +
					" LIMIT " + 10;

			// The three bound prefixes feed the CITY_CODE, CITY and CITY_ORIGINAL arms in that
			// order.
			cursor = INSTANCE.database.rawQuery(searchcode, 
					new String[] {prefix, prefix, prefix});
			if(cursor!=null && cursor.moveToFirst())
		        do{
		    		AirportItem hubItem = createHub(cursor);
		    		// Hub codes are city codes, so this compares the search text with the
		    		// CITY_CODE column.
		    		if(hubItem.code.equalsIgnoreCase(searchString)){
		    			hubItem.itemType = BaseObject.SearchType.MATCHED;
		    			hubItem.groupName = FlightHero.getInstance().getResources().getString(R.string.Hub_CODMatch);
		    			airport = hubItem;
		    		} else {
		    			airports.add(hubItem);
		    		}
		        } while (cursor.moveToNext());        

			if(airports.size()>0)
				Collections.sort(airports, cmp);
			if (airport!= null)
				airports.add(0, airport);
		} catch (Exception e){
			e.printStackTrace();
		} finally {
			if(cursor != null && !cursor.isClosed()) cursor.close();
		}
	}
	
	/**
	 * Hubs are added first and airports second. findAirports then sorts the combined list by city,
	 * so a hub placed first by findHubs is sorted in with the rest, and only an airport code match
	 * ends up at index 0.
	 */
	public static void findAirportsAndHubs(List<AirportItem> airports,int limit, String searchString){

		if (!isDbReady())
			return;
		
		findHubs(airports, searchString);
		findAirports(airports, limit, searchString);
	}

	/**
	 * Appends up to 10 airlines whose code, name, original name or ICAO code starts with the text,
	 * sorts the list by name, and puts an exact code match first. Favourite flags are then applied
	 * to the whole list.
	 */
	public static void findAirlines(List<AirlineItem> airlines,int limit, String searchString){

		if (!isDbReady())
			return;
		
		Cursor cursor = null;
		BaseObject airline = null;
		try{
			String searchcode = "";
			Comparator cmp = null;
			if (TextUtils.isEmpty(searchString))
				return;

			cmp = BaseObject.getComparatorName();
			
			// Each space-separated word gets an uppercase first character and a lowercased
			// remainder, so "british AIRWAYS" becomes "British Airways". A leading space or two
			// spaces in a row produce an empty word, which adds only its separating space.
			if (!searchString.toUpperCase().equals(searchString))	{
				// Splitting on single spaces keeps empty words; these add only a space, and the
				// trim below removes spaces left at the ends.
				String searchWords[] = searchString.split(" ");
				StringBuilder sb = new StringBuilder();
				for (String searchWord : searchWords) {
					char[] charstring = searchWord.toCharArray();
					if (charstring.length > 0) {
						sb.append(String.valueOf(charstring[0]).toUpperCase());
						sb.append(searchWord.substring(1).toLowerCase());
					}
					sb.append(" ");
		        }
		        searchString = sb.toString().trim();
			}
			String prefix = searchString + "%";
			// Each arm is tagged with a Relation rank: 0 for code, 1 for either name, 2 for ICAO
			// code. The inner union is cut to the 10 lowest CLASSIFICATION rows, then ordered by
			// Relation, and DISTINCT on the outer columns removes an airline that matched under
			// two ranks. The Java sort by name later replaces this order for everything except the
			// code match.
			searchcode += "select distinct AIRLINE_CODE, NAME, LOGO, NAME_ORIGINAL, CARRIER_CATEGORY, CARRIER_IATA_CODE, CARRIER_ICAO_CODE, CLASSIFICATION, WIKI, WWW, FACEBOOK, TWITTER from (select *, 0 as 'Relation' from airlines where AIRLINE_CODE LIKE ? "
					+"union select *, 1 as 'Relation' FROM (select * FROM airlines WHERE NAME LIKE ? "
					+"union select * FROM airlines WHERE NAME_ORIGINAL LIKE ? ) "
					+"union select *, 2 as 'Relation' FROM (select * FROM airlines WHERE CARRIER_ICAO_CODE LIKE ? ) "
					+"order by CLASSIFICATION limit 10) order by Relation";

			// Four prefix patterns, one for each LIKE placeholder in the query.
			cursor = INSTANCE.database.rawQuery(searchcode, 
					new String[] {prefix, prefix, prefix, prefix});
			if(cursor!=null && cursor.moveToFirst())
		        do{
		    		AirlineItem airlineItem = createAirline(cursor);
		    		if(airlineItem.code.equalsIgnoreCase(searchString)){
		    			airlineItem.itemType = BaseObject.SearchType.MATCHED;
		    			airlineItem.groupName = FlightHero.getInstance().getResources().getString(R.string.Airline_CODMatch);
		    			airline = airlineItem;
		    		} else {
		    			airlines.add(airlineItem);
		    		}
		        } while (cursor.moveToNext());        

			if(airlines.size()>0)
				Collections.sort(airlines, cmp);
			// The match is held as a BaseObject, so it is cast back before insertion at the front.
			if (airline!= null)
				airlines.add(0, (AirlineItem) airline);
			StorageHelper.getInstance().getAirlinesFavorites().markFavorite(airlines);
		} catch (Exception e){
			L.logE(e);
		} finally {
			if(cursor != null && !cursor.isClosed()) cursor.close();
		}
	}
	
	/**
	 * Appends every airport whose CITY equals the given text exactly. SELECT * means fillAirport's
	 * positional reads rely on the airports table's own column order lining up with the order it
	 * expects.
	 */
	public static void getAiports(String CITY, List<AirportItem> airportsInfo) {
		if (!isDbReady())
			return;
		
		Cursor cursor = null;
         try
         {
      	 	String selectAirportQuery = "SELECT * FROM airports WHERE CITY = ?";
      	 	cursor = INSTANCE.database.rawQuery(selectAirportQuery, new String[] {CITY});
          	
         	if (cursor.moveToFirst()) {
         		do{
         			AirportItem airportItem = createAirport(cursor);
            		airportsInfo.add(airportItem);
         		} while (cursor.moveToNext());         
            }
         } catch (Exception e){
			Log.e(TAG, e.getMessage(), e);
         } finally {
         	if(cursor != null && !cursor.isClosed()) cursor.close();
         }
	}

	/**
	 * Appends the airports of one city code with CLASSIFICATION 4 or lower. The 12-column SELECT
	 * leaves elevation, major-airport flag and time zone unset.
	 */
	public static void getAirportsByCityCode(String cityCode, List<AirportItem> airportsInfo) {
		if (!isDbReady())
			return;
		
		Cursor cursor = null;
       	try
       	{
          String selectAirportQuery = "SELECT AIRPORT_CODE, NAME, NAME_ORIGINAL, CITY, CITY_ORIGINAL, STATE_CODE, COUNTRY_CODE, CLASSIFICATION, LATITUDE, LONGITUDE, AIRPORT_ICAO_CODE, TWITTER FROM airports WHERE CITY_CODE = ? and CLASSIFICATION <= 4";
          cursor = INSTANCE.database.rawQuery(selectAirportQuery, new String[] {cityCode});
              	
          if (cursor.moveToFirst()) {
         	do{
         		AirportItem airportItem = createAirport(cursor);
         		airportsInfo.add(airportItem);
         	} while (cursor.moveToNext());         
          }
       } catch (Exception e){
			Log.e(TAG, e.getMessage(), e);
       } finally {
         	if(cursor != null && !cursor.isClosed()) cursor.close();
       }
	}
    
    /**
     * A code ending in "_" is treated as a city code and handed to getHub; for example, "ABC_"
     * looks up city "ABC". An unknown code returns a new AirportItem holding only that code with
     * isCustom set. It returns null only when the database is not ready, and only SQLException is
     * caught here.
     */
    public static AirportItem getAirport(String code) {
    	if (!isDbReady())
			return null;
    	
    	if(code.endsWith("_")){
    		return getHub(code);
    	}
    	AirportItem airport = new AirportItem();
    	Cursor cursor = null;
         try
         {
        	 // The 20-column SELECT gives fillAirport more than 12 columns, so elevation,
        	 // major-airport flag and OFFSET as the time zone are filled as well.
        	 String selectAirportsQuery = "SELECT airports.AIRPORT_CODE, NAME, NAME_ORIGINAL, CITY, CITY_ORIGINAL, STATE_CODE, COUNTRY_CODE, CLASSIFICATION, LATITUDE, LONGITUDE, AIRPORT_ICAO_CODE, TWITTER, ELEVATION, IS_MAJOR_AIRPORT, OFFSET, CITY_CODE, WIKI, WWW, FACEBOOK, TWITTER FROM airports WHERE airports.AIRPORT_CODE=?";
             cursor = INSTANCE.database.rawQuery(selectAirportsQuery, new String[] {code});
             if( cursor!=null && cursor.moveToFirst() ) {
             	airport = createAirport(cursor);
             } else {
            	 airport.code = code;
            	 airport.isCustom = true;
             }
         } catch (SQLException e){
			Log.e(TAG, e.getMessage(), e);
         } finally {
          	if(cursor != null && !cursor.isClosed()) cursor.close();
         }
    	return airport;
    }
    
    /**
     * Same as getAirport but looks the airport up by its ICAO code. When nothing is found, the
     * ICAO text is stored in the code field and isCustom is set.
     */
    public static AirportItem getAirportICAO(String code) {
    	if (!isDbReady())
			return null;
    	
    	AirportItem airport = new AirportItem();
    	Cursor cursor = null;
         try
         {
        	 String selectAirportsQuery = "SELECT airports.AIRPORT_CODE, NAME, NAME_ORIGINAL, CITY, CITY_ORIGINAL, STATE_CODE, COUNTRY_CODE, CLASSIFICATION, LATITUDE, LONGITUDE, AIRPORT_ICAO_CODE, TWITTER, ELEVATION, IS_MAJOR_AIRPORT, OFFSET, CITY_CODE, WIKI, WWW, FACEBOOK, TWITTER FROM airports WHERE airports.AIRPORT_ICAO_CODE=?";
             cursor = INSTANCE.database.rawQuery(selectAirportsQuery, new String[] {code});
             if( cursor!=null && cursor.moveToFirst() ) {
             	airport = createAirport(cursor);
             } else {
            	 airport.code = code;
            	 airport.isCustom = true;
             }
         } catch (SQLException e){
			Log.e(TAG, e.getMessage(), e);
         } finally {
          	if(cursor != null && !cursor.isClosed()) cursor.close();
         }
    	return airport;
    }
    
    /**
     * Refreshes existing items in place with one query for all their codes. Each returned row
     * fills every item whose code equals it, so duplicates are all filled. Items with no matching
     * row, and all items when the query fails, keep their current data.
     */
    public static void inflateDataAirports(List<AirportItem> airports) {
		String[] codes = new String[airports.size()];
		int index = 0;
		for (AirportItem airport: airports) {
			codes[index++] = String.valueOf(airport.code);
		}
		Cursor cursor = null;
		
		try {
			cursor = queryAirportsWhereIn("AIRPORT_CODE", codes);
			if(cursor!=null && cursor.moveToFirst())
				do {
					String code = cursor.getString(0);
					for (AirportItem airport: airports) {
						if(airport.code.equals(code))
							fillAirport(airport, cursor);
					}
				} while (cursor.moveToNext());        
			
		} catch (Exception e){
			// airports that could not be read keep their current data
		} finally {
			if(cursor != null && !cursor.isClosed()) cursor.close();
		}
		
	}
	
	/**
	 * Builds the IN-list placeholders for bound arguments: 3 gives "?,?,?", 1 gives "?", and 0
	 * gives an empty string.
	 */
	private static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0)
				sb.append(',');
			sb.append('?');
		}
		return sb.toString();
	}

	/**
	 * Column names are concatenated into the SQL and only the values are bound, so field must be a
	 * column name; callers here pass literals. Returns null when the database is not ready, and
	 * callers check for that.
	 */
	private static Cursor queryAirportsWhereIn(String field, String[] codes) {
		if (!isDbReady())
			return null;

		return INSTANCE.database.rawQuery("SELECT AIRPORT_CODE, NAME, NAME_ORIGINAL, CITY, CITY_ORIGINAL, STATE_CODE, COUNTRY_CODE, CLASSIFICATION, LATITUDE, LONGITUDE, AIRPORT_ICAO_CODE, TWITTER, ELEVATION, IS_MAJOR_AIRPORT, OFFSET, CITY_CODE, WIKI, WWW, FACEBOOK, TWITTER FROM airports WHERE " + field + " IN (" + placeholders(codes.length) + ")", codes);
	}

	/**
	 * Airline counterpart of queryAirportsWhereIn. Its column order, with code, name, logo and
	 * original name first, is what fillAirline reads by position.
	 */
	private static Cursor queryAirlinesWhereIn(String field, String[] codes) {
		if (!isDbReady())
			return null;

		return INSTANCE.database.rawQuery("SELECT AIRLINE_CODE, NAME, LOGO, NAME_ORIGINAL, CARRIER_CATEGORY, CARRIER_IATA_CODE, CARRIER_ICAO_CODE, CLASSIFICATION, WIKI, WWW, FACEBOOK, TWITTER FROM airlines WHERE " + field + " IN (" + placeholders(codes.length) + ")", codes);
	}

	/**
	 * The code text is placed into the IN list as is, so callers pass a ready-made SQL list such
	 * as 'AAA','BBB', with text values quoted. The result uses the 20-column airport layout.
	 */
	public static Cursor queryAirportsIn(String field, String code) throws Exception {
		if (!isDbReady())
			return null;
		
        return INSTANCE.database.rawQuery("SELECT AIRPORT_CODE, NAME, NAME_ORIGINAL, CITY, CITY_ORIGINAL, STATE_CODE, COUNTRY_CODE, CLASSIFICATION, LATITUDE, LONGITUDE, AIRPORT_ICAO_CODE, TWITTER, ELEVATION, IS_MAJOR_AIRPORT, OFFSET, CITY_CODE, WIKI, WWW, FACEBOOK, TWITTER FROM airports WHERE "+field +" IN" + " (" + code + ")", 
            	null);
	}

	/**
	 * Same as queryAirportsIn for airlines: code must already be a comma-separated SQL value list.
	 */
	public static Cursor queryAirlinesIn(String field, String code) throws Exception {
    	if (!isDbReady())
			return null;
		
        return INSTANCE.database.rawQuery("SELECT AIRLINE_CODE, NAME, LOGO, NAME_ORIGINAL, CARRIER_CATEGORY, CARRIER_IATA_CODE, CARRIER_ICAO_CODE, CLASSIFICATION, WIKI, WWW, FACEBOOK, TWITTER FROM airlines WHERE "+field +" IN" + " (" + code + ")", 
            	null);
	}

    /**
     * Airline counterpart of inflateDataAirports. It returns at once for a null or empty list, and
     * failures are logged while the items keep their data.
     */
    public static void inflateDataAirlines(List<AirlineItem> airlines) {
		if (airlines == null || airlines.isEmpty())
			return;
		
		String[] codes = new String[airlines.size()];
		int index = 0;
		for (AirlineItem airline: airlines) {
			codes[index++] = String.valueOf(airline.code);
        }
		Cursor cursor = null;
		
		try {
			cursor = queryAirlinesWhereIn("AIRLINE_CODE", codes);
			if(cursor!=null && cursor.moveToFirst())
				do {
					String code = cursor.getString(0);
					for (AirlineItem airline: airlines) {
						if(airline.code.equals(code))
							fillAirline(airline, cursor);
					}
				} while (cursor.moveToNext());        
			
		} catch (Exception e){
			L.logE(e);
		} finally {
			if(cursor != null && !cursor.isClosed()) cursor.close();
		}
	}


	/**
	 * Returns the FILENAME of every seat map for one airline and aircraft type. The array is sized
	 * from the row count, so it is empty when there are no rows. It is null when the database is
	 * not ready.
	 */
	public static String[] getAircraftSeatMaps(String airlineCode, String aircraftCode) {
    	if (!isDbReady())
			return null;
		
        Cursor cursor=null;
        String[] list = null;
        try {
            String where = "AIRLINE_CODE=? AND AIRCRAFT_TYPE_CODE=?";
            cursor = INSTANCE.database.query("aircrafts_seatmaps", new String[]{"FILENAME"}, where, new String[]{airlineCode, aircraftCode}, null, null, null);
            list = new String[cursor.getCount()];
            if (cursor != null && cursor.moveToFirst()) {
                int i = 0;
                do {
                    list[i] = cursor.getString(0);
                    i++;
                } while (cursor.moveToNext());
            }
            // The cursor is already closed here; the finally block's isClosed check then skips a
            // second close.
            cursor.close();
        } catch (SQLException e){
        	
        } finally {
			if(cursor != null && !cursor.isClosed()) cursor.close();
		}
        return list;		
	}

	/**
	 * Lists the AIRLINE_CODE of every seat-map row for an aircraft type. There is no DISTINCT, so
	 * an airline with several maps appears once per row.
	 */
	public static String[] getSeatMapAirlines(String aircraftCode) {
    	if (!isDbReady())
			return null;
		
        Cursor cursor=null;
        String[] list = null;
        try {
            String where = "AIRCRAFT_TYPE_CODE=?";
            cursor = INSTANCE.database.query("aircrafts_seatmaps", new String[]{"AIRLINE_CODE"}, where, new String[]{aircraftCode}, null, null, null);
            list = new String[cursor.getCount()];
            if (cursor != null && cursor.moveToFirst()) {
                int i = 0;
                do {
                    list[i] = cursor.getString(0);
                    i++;
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLException e){
        	
        } finally {
			if(cursor != null && !cursor.isClosed()) cursor.close();
		}
        return list;		
	}

	/**
	 * Like the two-argument overload, but returns seat-map files for an aircraft type across all
	 * airlines.
	 */
	public static String[] getAircraftSeatMaps(String aircraftCode) {
    	if (!isDbReady())
			return null;
		
        Cursor cursor=null;
        String[] list = null;
        try {
            String where = "AIRCRAFT_TYPE_CODE=?";
            cursor = INSTANCE.database.query("aircrafts_seatmaps", new String[]{"FILENAME"}, where, new String[]{aircraftCode}, null, null, null);
            list = new String[cursor.getCount()];
            if (cursor != null && cursor.moveToFirst()) {
                int i = 0;
                do {
                    list[i] = cursor.getString(0);
                    i++;
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLException e){
        	
        } finally {
			if(cursor != null && !cursor.isClosed()) cursor.close();
		}
        return list;		
	}
    
    /**
     * Looks up one airline by code through a single bound placeholder. If no row is found, it
     * returns a new item holding only the code with isCustom set. After a logged failure, the item
     * built so far is returned.
     */
    public static AirlineItem getAirline(String airlineCode) {
    	if (!isDbReady())
			return null;
    	
    	Cursor cursor = null;
    	AirlineItem airline = new AirlineItem();
        try {
        	cursor = queryAirlinesWhereIn("AIRLINE_CODE", new String[] {String.valueOf(airlineCode)});
        	if(cursor!=null && cursor.moveToFirst()){
        		airline = createAirline(cursor);
        	} else {
            	 airline.code = airlineCode;
            	 airline.isCustom = true;
             }
        } catch (Exception e){
        	L.logE(e);
        } finally {
	      	 if(cursor != null && !cursor.isClosed()) cursor.close();
        }
      	
   	return airline;
    }

	/**
	 * Looks an airline up by its ICAO code. When none is found, only carrierIcaoCode is set and
	 * code stays unset.
	 */
	public static AirlineItem getAirlineICAO(String airlineCode) {
    	if (!isDbReady())
			return null;
		
    	Cursor cursor = null;
    	AirlineItem airline = new AirlineItem();
        try {
        	cursor = queryAirlinesWhereIn("CARRIER_ICAO_CODE", new String[] {String.valueOf(airlineCode)});
        	if(cursor!=null && cursor.moveToFirst()){
        		airline = createAirline(cursor);
        	} else {
            	 airline.carrierIcaoCode = airlineCode;
            	 airline.isCustom = true;
            }
        } catch (Exception e){
        	L.logE(e);
        } finally {
	      	 if(cursor != null && !cursor.isClosed()) cursor.close();
        }
      	
   	return airline;
    }

	/**
	 * Rebuilds the map from one query over a raw SQL code list. The map is cleared only when at
	 * least one row comes back, so a query with no hits or a failed query leaves the old entries.
	 * Rows sharing a code overwrite each other, and the last one wins.
	 */
	public static void localizeAirlines(Map<String, AirlineItem> airlines, String locCodes) {
    	if (!isDbReady())
			return;
    	
    	Cursor cursor = null;
        try {
        	cursor = queryAirlinesIn("AIRLINE_CODE", locCodes);
        	if(cursor!=null && cursor.moveToFirst()){
        		airlines.clear();
        		do {
        			BaseObject airline = createAirline(cursor);
        			airlines.put(airline.code, (AirlineItem) airline);
        		} while (cursor.moveToNext());        
        	}
        } catch (Exception e){
        	L.logE(e);
        } finally {
	      	 if(cursor != null && !cursor.isClosed()) cursor.close();
        }
      
   	}
 
	/**
	 * Keyed by carrierIcaoCode, which fillAirline sets to "" when the column is empty, so all such
	 * airlines share the "" key and only the last one survives. The readiness check happens inside
	 * queryAirlinesIn.
	 */
	public static void localizeAirlinesICAO(Map<String, AirlineItem> airlines, String locCodes) {
    	Cursor cursor = null;
        try {
        	cursor = queryAirlinesIn("CARRIER_ICAO_CODE", locCodes);
        	if(cursor!=null && cursor.moveToFirst()){
        		airlines.clear();
        		do {
        			AirlineItem airline = createAirline(cursor);
        			airlines.put(airline.carrierIcaoCode, airline);
        		} while (cursor.moveToNext());        
        	}
        } catch (Exception e){
        	L.logE(e);
        } finally {
	      	 if(cursor != null && !cursor.isClosed()) cursor.close();
        }      
   	}

	/**
	 * Same clear-on-hit rule as localizeAirlines, keyed by airport code, using the raw SQL list
	 * through queryAirportsIn.
	 */
	public static void localizeAirports(Map<String, AirportItem> airports, String locCodes) {
    	Cursor cursor = null;
        try {
        	cursor = queryAirportsIn("AIRPORT_CODE", locCodes);
        	if(cursor!=null && cursor.moveToFirst()){
        		airports.clear();
                do {
                	BaseObject airport = createAirport(cursor);
                	airports.put(airport.code, (AirportItem) airport);
                } while (cursor.moveToNext());        
        	}
        } catch (Exception e){
			// the map keeps its current contents
        } finally {
	      	 if(cursor != null && !cursor.isClosed()) cursor.close();
        }
   	}

	/**
	 * Keyed by codeICAO, taken from the AIRPORT_ICAO_CODE column. Rows sharing an ICAO value,
	 * including null, overwrite each other.
	 */
	public static void localizeAirportsICAO(Map<String, AirportItem> airports, String locCodes) {
    	Cursor cursor = null;
        try {
        	cursor = queryAirportsIn("AIRPORT_ICAO_CODE", locCodes);
        	if(cursor!=null && cursor.moveToFirst()){
        		airports.clear();
                do {
                	AirportItem airport = createAirport(cursor);
                	airports.put(airport.codeICAO, airport);
                } while (cursor.moveToNext());        
        	}
        } catch (Exception e){
			// the map keeps its current contents
        } finally {
	      	 if(cursor != null && !cursor.isClosed()) cursor.close();
        }
   	
	}
    
    /**
     * Removes every underscore and builds a hub from the first airport row with that city code. An
     * unknown city returns an item holding the stripped code with isCustom set. There is no
     * isDbReady check here; getAirport checks before delegating.
     */
    public static AirportItem getHub(String code) {
    	String cityCode = code.replace("_", "");
    	AirportItem airport = new AirportItem();
    	Cursor cursor = null;
         try
         {
        	 String selectAirportsQuery = "SELECT airports.CITY_CODE, CITY, CITY_ORIGINAL, STATE_CODE, COUNTRY_CODE, CLASSIFICATION FROM airports WHERE airports.CITY_CODE=?";
             cursor = INSTANCE.database.rawQuery(selectAirportsQuery, new String[] {cityCode});
             if( cursor!=null && cursor.moveToFirst() ) {
            	 airport = createHub(cursor);
             } else {
            	 airport.code = cityCode;
            	 airport.isCustom = true;
             }
         } catch (SQLException e){
			Log.e(TAG, e.getMessage(), e);
         } finally {
          	if(cursor != null && !cursor.isClosed()) cursor.close();
         }
       	
    	return airport;
    }

	
	/**
	 * Reads the first matching aircraft row by position, from column 1 to 14, skipping column 0,
	 * and leaves a field at its default when the column is null. Flags count as true for "T" in
	 * any case. Size values are parsed from text, so a non-numeric value stops filling at that
	 * point. An unknown code gives an empty Aircraft; null comes back only when the database is
	 * not ready.
	 */
	public static Aircraft loadAircraft(String code) {
    	if (!isDbReady())
			return null;
    	
    	Aircraft aircraft = new Aircraft();
    	Cursor cursor = null;
         try {
        	String query = "SELECT * FROM aircrafts WHERE AIRCRAFT_TYPE_CODE = ?";
        	cursor = INSTANCE.database.rawQuery(query, new String[] {code});
        	 
            if(cursor.moveToFirst()){
            	if(!cursor.isNull(1)){
            		aircraft.code = cursor.getString(1);
            	}
            	if(!cursor.isNull(2)){
            		aircraft.generalTypeCode = cursor.getString(2);
            	}
            	if(!cursor.isNull(3)){
            		aircraft.name = cursor.getString(3);
            	}
            	if(!cursor.isNull(4)){
            		aircraft.avgAirSpeed = cursor.getInt(4);
            	}
            	if(!cursor.isNull(5)){
            		aircraft.propulsion = cursor.getString(5);
            	}
            	if(!cursor.isNull(6)){
            		aircraft.isWideBody = "T".equalsIgnoreCase(cursor.getString(6));
            	}
            	if(!cursor.isNull(7)){
            		aircraft.isRegional = "T".equalsIgnoreCase(cursor.getString(7));
            	}
            	if(!cursor.isNull(8)){
            		aircraft.wingspan = Float.parseFloat(cursor.getString(8));
            	}
            	if(!cursor.isNull(9)){
            		aircraft.length = Float.parseFloat(cursor.getString(9));
            	}
            	if(!cursor.isNull(10)){
            		aircraft.height = Float.parseFloat(cursor.getString(10));
            	}
            	if(!cursor.isNull(11)){
            		aircraft.passengers = cursor.getInt(11);
            	}
            	if(!cursor.isNull(12)){
            		aircraft.crew = cursor.getInt(12);
            	}
            	if(!cursor.isNull(13)){
            		aircraft.totalRange = cursor.getInt(13);
            	}
            	if(!cursor.isNull(14)){
            		aircraft.descriptionUrl = cursor.getString(14);
            	}
             }
            
         } catch (Exception e){
        	 e.printStackTrace();
         } finally {
          	if(cursor != null && !cursor.isClosed()) cursor.close();
         }
    	return aircraft;
    }
	
	/**
	 * Sets country, logoFilename and countryRu on the item from the countries and countries_ru
	 * tables. countryRu falls back to the English name. With an empty code the selection is empty,
	 * so both queries return every row and the alphabetically first country by NAME is used.
	 * fillAirport and fillHub call this once per row, which adds two queries per airport.
	 */
	public static void getCountry(AirportItem airport, String COUNTRY_CODE){

		if (!isDbReady())
			return;
		
		StringBuilder selection = new StringBuilder();
		
		String[] selectionArgs = null;
		if (!TextUtils.isEmpty(COUNTRY_CODE)) {
			selection.append("CODE").append("=?");
			selectionArgs = new String[] {COUNTRY_CODE};
		}
		
		Cursor cursor = null;
		Cursor cursorRu = null;
		try {
			String sortOrder = "NAME ASC";
			cursor = INSTANCE.database.query("countries", new String[] {"NAME", "FILE"},
					selection.toString(), selectionArgs, null, null, sortOrder);
			cursorRu = INSTANCE.database.query("countries_ru", new String[] {"NAME"},
					selection.toString(), selectionArgs, null, null, sortOrder);
			if (cursor != null && cursor.moveToFirst()) {
				airport.country = cursor.getString(0);
				airport.logoFilename = cursor.getString(1);
				if (cursorRu != null && cursorRu.moveToFirst()) {
					airport.countryRu = cursorRu.getString(0);
				} else{
					airport.countryRu = airport.country;
				}
			}

		} catch (SQLException e) {
			// the country fields stay unset
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			if (cursorRu != null && !cursorRu.isClosed())
				cursorRu.close();
		}

	}
	
	/**
	 * Despite the parameter name, this matches the countries NAME column, so it expects a country
	 * name and returns its FILE. It returns "" when the database is not ready, the name is empty,
	 * nothing matches, or the query fails.
	 */
	public static String getFlagByCountyCode(String county){

		if (!isDbReady())
			return "";
		
		if (TextUtils.isEmpty(county))
			return "";
		
		StringBuilder selection = new StringBuilder();
		String flagName = "";
		
		if (!TextUtils.isEmpty(county))
			selection.append("NAME").append("=?");
		
		Cursor cursor = null;
		try {
			cursor = INSTANCE.database.query("countries", new String[] {"FILE"},
					selection.toString(), new String[] {county}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				flagName = cursor.getString(0);
			}

		} catch (SQLException e) {
			// no flag is returned
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return flagName;

	}
	
	

	/**
	 * Opens the database lazily on the first call after initialized is set, and on later calls if
	 * it was closed. It returns false when not initialized or when the open failed.
	 */
	public static boolean isDbReady() {
		if (INSTANCE.initialized)
			INSTANCE.openDatabase();
		
		return INSTANCE.database != null && INSTANCE.database.isOpen();
	}
	
	/**
	 * Columns 0 to 3 are read by position: code, name, logo, original name. The rest are looked up
	 * by name, so the cursor must follow the airline layout used by queryAirlinesWhereIn and
	 * findAirlines. The original name falls back to name. groupName is the uppercased first letter
	 * of nameRu when getLocalization() returns 1, otherwise of name, so that name must not be
	 * empty.
	 */
	public static AirlineItem fillAirline(AirlineItem airlineInfo, Cursor cursor) {
		airlineInfo.code = cursor.getString(0);
		airlineInfo.name = cursor.getString(1);
		airlineInfo.logoFilename = 	cursor.getString(2);
		if(!TextUtils.isEmpty(cursor.getString(3)))
			airlineInfo.nameRu = cursor.getString(3);
		else
			airlineInfo.nameRu = airlineInfo.name;
		if(LocaleController.getLocalization() == 1)
			airlineInfo.groupName = airlineInfo.nameRu.substring(0, 1).toUpperCase();
		else
			airlineInfo.groupName = airlineInfo.name.substring(0, 1).toUpperCase();

		airlineInfo.carrierCategory = cursor.getString(cursor.getColumnIndex("CARRIER_CATEGORY"));
		airlineInfo.carrierIataCode = cursor.getString(cursor.getColumnIndex("CARRIER_IATA_CODE"));
		// An empty or null ICAO column becomes "", which keeps carrierIcaoCode non-null for map
		// keys and comparisons.
		if(!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("CARRIER_ICAO_CODE"))))
			airlineInfo.carrierIcaoCode = cursor.getString(cursor.getColumnIndex("CARRIER_ICAO_CODE"));
		else 
			airlineInfo.carrierIcaoCode = "";
		airlineInfo.classification = cursor.getInt(cursor.getColumnIndex("CLASSIFICATION"));
		airlineInfo.wiki = cursor.getString(cursor.getColumnIndex("WIKI"));
		airlineInfo.www = cursor.getString(cursor.getColumnIndex("WWW"));
		airlineInfo.facebook = cursor.getString(cursor.getColumnIndex("FACEBOOK"));
		airlineInfo.twitter = cursor.getString(cursor.getColumnIndex("TWITTER"));
		
    	return airlineInfo;
    }

	public static AirlineItem createAirline(Cursor cursor) {
		AirlineItem airlineInfo = new AirlineItem();
		fillAirline(airlineInfo, cursor);
    	return airlineInfo;
    }
	
    /**
     * Deletes every file in dbDirectory whose name contains "fly", which includes databases of
     * other versions and an earlier fly.zip. It then copies and unzips the archive. initialized
     * becomes true only when both steps finish; any exception is logged and leaves the flag
     * unchanged.
     */
    public static void initDB(Context context) {
        try {
        	File dbDirectory = new File(INSTANCE.dbDirectory);
        	File[] files = dbDirectory.listFiles();
        	if(files!=null)
            for(int i=0; i<files.length; i++){
            	if (files[i].getName().contains("fly")){
            		files[i].delete();
            	}
            }
            copyDbFromAssets(context);
            INSTANCE.initialized = unzipDatabase();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Streams the fly.zip asset into dbDirectory in 1 KB chunks. The nested finally blocks close
     * both streams even when the copy fails midway.
     */
    public static void copyDbFromAssets(Context context) throws IOException {
        // The copy loop stops when read returns 0 or -1.
        InputStream myInput = context.getAssets().open("fly.zip", AssetManager.ACCESS_STREAMING);
        try {
            OutputStream myOutput = new FileOutputStream(INSTANCE.dbDirectory + "fly.zip");
            try {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }
                myOutput.flush();
            } finally {
                myOutput.close();
            }
        } finally {
            myInput.close();
        }
    }

    /**
     * Each archive entry is written to dbDirectory + dbFileName, with a new output stream opened
     * per entry. Each chunk passes through the byte buffer before being written, so the file
     * receives exactly the bytes read. It returns true whenever no IOException is thrown, and
     * fly.zip is left on disk.
     */
    public static boolean unzipDatabase() throws IOException {
        int BUFFER = 1024;
        FileInputStream fis = new FileInputStream(INSTANCE.dbDirectory + "fly.zip");
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
        while (zis.getNextEntry() != null) {

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER];
            int count;
            FileOutputStream fout = new FileOutputStream(INSTANCE.dbDirectory + INSTANCE.dbFileName);
            while ((count = zis.read(buffer)) != -1) {
                baos.write(buffer, 0, count);
                byte[] bytes = baos.toByteArray();
                fout.write(bytes);
                baos.reset();
            }
            fout.close();
            zis.closeEntry();
        }
        zis.close();
        return true;
    }
    
    /**
     * Must run before initDB or openDatabase, because it sets the directory and versioned file
     * name that both use. A null context sets initialized to false. After an exception, the
     * earlier flag value is returned.
     */
    public static boolean checkDbExist(Context ctx) {
        try {
            if (ctx == null) {
                INSTANCE.initialized = false;
                return INSTANCE.initialized;
            }

            INSTANCE.dbDirectory = Router.getAppCacheDirectory().getPath() + "/";

            PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            INSTANCE.dbFileName = "fly" + pinfo.versionName + ".sql";

            File file = new File(INSTANCE.dbDirectory + INSTANCE.dbFileName);
            INSTANCE.initialized = file.exists();
        } catch (Exception e) {
            Log.e(DBConnector.class.getName(), e.getMessage(), e);
        }
        return INSTANCE.initialized;
    }
    
    /**
     * Unpacks the database only when the file for the current version is missing. The unpack uses
     * the application context from FacebookSdk rather than the context passed in.
     */
    public static void initialize(Context context) {
    	if(!checkDbExist(context))
            initDB(FacebookSdk.getApplicationContext());
	}
    
    /**
     * Returns the FILE names of one airport's plans from airports_maps. The array is empty when
     * there are none and null when the database is not ready.
     */
    public static String[] getAirportPlans(String airportCode) {
    	if (!isDbReady())
			return null;
		
        Cursor cursor=null;
        String[] list = null;
        try {
            String where = "AIRPORT_CODE =?";
            cursor = INSTANCE.database.query("airports_maps", new String[]{"FILE"}, where, new String[]{airportCode}, null, null, null);
            list = new String[cursor.getCount()];
            if (cursor.moveToFirst()) {
                int i = 0;
                do {
                    list[i] = cursor.getString(0);
                    i++;
                } while (cursor.moveToNext());
            }
        } catch (SQLException e){
        	
        } finally {
			if(cursor != null && !cursor.isClosed()) cursor.close();
		}
        return list;
	}
    
    /**
     * Null until openDatabase has succeeded at least once.
     */
    public static RentalcarsTable getRentalcarsTable(){
    	return rentalcarsTable;
    }

	/**
	 * Does nothing while a connection is already open. A failed open is printed and leaves
	 * database and rentalcarsTable as they were.
	 */
	public final void openDatabase() {
        if (database == null || !database.isOpen()){
	        try {
	        	database = SQLiteDatabase.openDatabase(dbDirectory + dbFileName, null, SQLiteDatabase.OPEN_READONLY);
	        	rentalcarsTable = new RentalcarsTable(database);

	        } catch (SQLiteException e) {
	            e.printStackTrace();
	        }
        }
    }
    
    /**
     * A later isDbReady call reopens the database if initialized is still true.
     */
    public final void closeDatabase() {
        if (database != null && database.isOpen())
            database.close();
    }
    
    /**
     * Closes the connection if the garbage collector finalizes this object.
     */
    @Override
    public void finalize() throws Throwable {
        closeDatabase();
        super.finalize();
    }

	/**
	 * Like the three-argument version, but keeps only airports with CLASSIFICATION at or below
	 * locFilter and takes the best-classified 30 rows, or 60 on tablets, before sorting them by
	 * city. range/1000 is integer division, so 250000 gives 250 km and 250/110.574 ≈ 2.26 degrees
	 * of latitude each way. Any range under 1000 gives a zero-size box.
	 */
	public static List<AirportItem> findNearestAirports(double latitude, double longitude, int range, int locFilter) {
		List<AirportItem> airports = new ArrayList<AirportItem>();

		if (!isDbReady())
			return airports;
		
		Cursor cursor = null;
		try {
			Comparator cmp = AirportItem.getComparatorCity();
			
			double delta4gradLat = range/1000/110.574;
			double latmin = latitude  - delta4gradLat;
			double latmax = latitude  + delta4gradLat;
			// longitude span widens with the latitude of each bound
			double longmin = longitude - range/1000/111.320/Math.cos(0.018*latmin);
			double longmax = longitude + range/1000/111.320/Math.cos(0.018*latmax);
			String query = "SELECT " 
				+ "AIRPORT_CODE, NAME, NAME_ORIGINAL, CITY, CITY_ORIGINAL, STATE_CODE,"
				+ " COUNTRY_CODE, CLASSIFICATION, LATITUDE, LONGITUDE, AIRPORT_ICAO_CODE,"
				+ " TWITTER, ELEVATION, IS_MAJOR_AIRPORT, OFFSET, CITY_CODE, WIKI, WWW, FACEBOOK, TWITTER"
				+ " FROM" + " airports" +
					" WHERE " +
					"LATITUDE between "+latmin+" and "+latmax+" "
					+ "and LONGITUDE between "+longmin+" and "+longmax
					+ " and CLASSIFICATION <=" + locFilter
					+ " order by CLASSIFICATION"
					+ " LIMIT "
					+ (FlightHero.getInstance().isDeviceTablet() ? 60 : 30);
			
			cursor = INSTANCE.database.rawQuery(query, null);
			if(cursor!=null && cursor.moveToFirst())
				do{
					AirportItem airportItem = createAirport(cursor);
					airports.add(airportItem);
				} while (cursor.moveToNext());        

			if(airports.size()>0)
				Collections.sort(airports, cmp);
		} catch (Exception e){
			e.printStackTrace();
		}
		finally {
			if(cursor != null && !cursor.isClosed()) cursor.close();
		}
		return airports;
	}

	/**
	 * Wraps fillHub for a new item; hub rows use the six-column city layout, not the airport
	 * layout.
	 */
	public static AirportItem createHub(Cursor cursor) {
		AirportItem airportInfo = new AirportItem();
		fillHub(airportInfo, cursor);
    	return airportInfo;
    }

	/**
	 * Wraps fillAirport for a new item; the cursor must follow the airport column layout.
	 */
	public static AirportItem createAirport(Cursor cursor) {
		AirportItem airportInfo = new AirportItem();
		fillAirport(airportInfo, cursor);
    	return airportInfo;
    }

	/**
	 * Columns 0 to 9 are read by position: code, name, original name, city, original city, state,
	 * country, classification, latitude, longitude. Original name and city fall back to the plain
	 * ones when empty. Optional columns are read only when the cursor has them.
	 */
	public static AirportItem fillAirport(AirportItem airportInfo, Cursor cursor) {
		airportInfo.code = cursor.getString(0);
		airportInfo.name = cursor.getString(1);
		if(TextUtils.isEmpty(cursor.getString(2)))
			airportInfo.nameRu = airportInfo.name;
		else 
			airportInfo.nameRu = cursor.getString(2);
		airportInfo.city = cursor.getString(3);
		if(TextUtils.isEmpty(cursor.getString(4)))
			airportInfo.cityRu = airportInfo.city;
		else
			airportInfo.cityRu = cursor.getString(4);
		airportInfo.stateCode = cursor.getString(5);
		airportInfo.countryCode = cursor.getString(6);
		// For codes UKS and SIP, the country code is set to "UA" unless the locale language is
		// "ru", before the country lookup runs.
		if(("UKS".equals(airportInfo.code) || "SIP".equals(airportInfo.code)) && !LocaleController.getLocale().getLanguage().equals("ru"))
			airportInfo.countryCode = "UA";
		getCountry(airportInfo, airportInfo.countryCode);
		airportInfo.classification = cursor.getInt(7);
		airportInfo.point = new LatLng(cursor.getDouble(8), cursor.getDouble(9));
		// Only the 20-column queries pass this test; the 12-column searches leave elevation,
		// isMajorAirport and the time zone unset. The OFFSET column at index 14 is stored as the
		// time zone, and its hours come from LightConvertor.
		if(cursor.getColumnCount()>12){
			airportInfo.elevation = cursor.getInt(12);
			airportInfo.isMajorAirport = "T".equals(cursor.getString(13));
			airportInfo.timeZone = cursor.getString(14);
			airportInfo.timeZoneOffset = LightConvertor.rawZoneToHours(airportInfo.timeZone);
		}
		int ind = cursor.getColumnIndex("CITY_CODE");
		if(ind!=-1){
			
			airportInfo.cityCode = cursor.getString(ind);
		} 
		// groupName is the first letter of cityRu when getLocalization() returns 1, otherwise of
		// city, so the chosen city must not be empty.
		if(LocaleController.getLocalization() == 1)
			airportInfo.groupName = airportInfo.cityRu.substring(0, 1).toUpperCase();
		else
			airportInfo.groupName = airportInfo.city.substring(0, 1).toUpperCase();
		if (cursor.getColumnIndex("WIKI") != -1)
			airportInfo.wiki = 	cursor.getString(cursor.getColumnIndex("WIKI"));
		if (cursor.getColumnIndex("WWW") != -1)
			airportInfo.www = 	cursor.getString(cursor.getColumnIndex("WWW"));
		if (cursor.getColumnIndex("FACEBOOK") != -1)
			airportInfo.facebook = 	cursor.getString(cursor.getColumnIndex("FACEBOOK"));
		if (cursor.getColumnIndex("TWITTER") != -1)
			airportInfo.twitter = 	cursor.getString(cursor.getColumnIndex("TWITTER"));
		if (cursor.getColumnIndex("AIRPORT_ICAO_CODE") != -1)
			airportInfo.codeICAO = 	cursor.getString(cursor.getColumnIndex("AIRPORT_ICAO_CODE"));
    	return airportInfo;
    }

	/**
	 * Builds a city entry with isHub set from positions 0 to 4: city code, city, original city,
	 * state, country. The same UKS/SIP country rule and country lookup apply. groupName is set to
	 * "", so hubs do not group under a letter.
	 */
	public static AirportItem fillHub(AirportItem hubInfo, Cursor cursor) {
		hubInfo.isHub = true;
		hubInfo.code = cursor.getString(0);
		hubInfo.city = cursor.getString(1);
		if(TextUtils.isEmpty(cursor.getString(2)))
			hubInfo.cityRu = hubInfo.city;
		else
			hubInfo.cityRu = cursor.getString(2);
		hubInfo.stateCode = cursor.getString(3);
		hubInfo.countryCode = cursor.getString(4);
		
		if(("UKS".equals(hubInfo.code) || "SIP".equals(hubInfo.code)) && !LocaleController.getLocale().getLanguage().equals("ru"))
			hubInfo.countryCode = "UA";
		getCountry(hubInfo, hubInfo.countryCode);
		int ind = cursor.getColumnIndex("CITY_CODE");
		if(ind!=-1){
			hubInfo.cityCode = cursor.getString(ind);
		}
		hubInfo.groupName = "";
    	return hubInfo;
    }

	/**
	 * locationCode is a raw SQL value list of airport codes. Results are ordered by
	 * classification, with major airports first within each class, marked isNearest and appended.
	 * Only SQLException is caught.
	 */
	public static void loadAirPortsNearestWCodes(List<AirportItem> airports, String locationCode) {
    	if (!isDbReady())
			return;
    	
         try
         {
        	 String selectAirportsQuery = "SELECT airports.AIRPORT_CODE, NAME, NAME_ORIGINAL, CITY, CITY_ORIGINAL, STATE_CODE, " +
        	 		"COUNTRY_CODE, CLASSIFICATION, LATITUDE, LONGITUDE, AIRPORT_ICAO_CODE, TWITTER, ELEVATION, IS_MAJOR_AIRPORT, " +
			 		"OFFSET, CITY_CODE, WIKI, WWW, FACEBOOK, TWITTER FROM" + " airports" + " WHERE airports.AIRPORT_CODE " 
        	 		+ "IN" +" ("+locationCode+") ORDER BY CLASSIFICATION, IS_MAJOR_AIRPORT DESC";
             Cursor cursor = INSTANCE.database.rawQuery(selectAirportsQuery, null);
             if( cursor.moveToFirst() ) {
            	 do{
            		 BaseGroupObject airport = createAirport(cursor);
            		 airport.isNearest = true;
            		 airports.add((AirportItem) airport);
            	 } while (cursor.moveToNext());
             }
             if(cursor != null && !cursor.isClosed()) cursor.close();
         } catch (SQLException e){
			// no nearest airports are added
         }
	}

	/**
	 * Despite its name, this returns a map from every country CODE to its flag FILE. The single
	 * projection string "CODE, FILE" reaches SQLite as two columns, and an empty selection reads
	 * all rows. It returns an empty map when the database is not ready.
	 */
	public static Map<String, String> getAvailableCounties() {
    	if (!isDbReady())
			return new HashMap<String, String>();
		StringBuilder selection = new StringBuilder();
		Map<String, String>  availableCounties = new HashMap<String, String> ();
		Cursor cursor = null;
		try {
			String sortOrder = "CODE ASC";
			cursor = INSTANCE.database.query("countries", new String[] {"CODE, FILE"},
					selection.toString(), null, null, null, sortOrder);
			if (cursor != null && cursor.moveToFirst()) {
            	do {
            		availableCounties.put(cursor.getString(0), cursor.getString(1));
        		} while (cursor.moveToNext());                
			}
		} catch (SQLException e) {

		} catch (Throwable e) {
			// any failure returns the countries read so far
		} finally {
			if(cursor != null && !cursor.isClosed()) cursor.close();
		}
		return availableCounties;
	}

}
