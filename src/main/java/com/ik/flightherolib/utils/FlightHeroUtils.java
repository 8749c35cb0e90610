/*
 * Collects static helpers for map geometry and zoom, GZIP and MD5 encoding, date arithmetic on
 * flights, Android view sizing, themed colors and user avatar loading. howOldFlight supplies the
 * flight age that deleteOldFlights uses to remove favourites read from StorageHelper.
 * updatePlannedFlights re-fetches near-term planned favourites in the background and saves them
 * back. setPhoto builds letter placeholders through createLetterDrawable and keeps them in the
 * shared drawableCache, so a user's placeholder keeps one color. setupColors must run with a
 * themed Context before codeColorSpan and rightColorBackground are read, because both stay 0 until
 * then.
 */
package com.ik.flightherolib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.database.StorageHelper;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.server.UserItem;
import com.ik.flightherolib.rest.FlightRadarRest;
import com.ik.flightherolib.rest.FlightSearchCommand;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class FlightHeroUtils {

    /**
     * Great-circle distance in metres between two points given in degrees.
     */
    public static double distBetween(double lat1, double lng1, double lat2, double lng2) {
        // Location.distanceBetween writes the distance into the first slot of the array, so a
        // one-element array is enough; the float is widened to double on return.
        float[] results = new float[1];
        android.location.Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        return results[0];
    }


    public static int	INITIAL_ANIM_DELAY_MILLIS	= 300;
    public static int	codeColorSpan;
    public static int	rightColorBackground;
    /**
     * Keyed by user_id followed by the user's initials. setPhoto fills it, so each key keeps the
     * drawable it was first given, and with it that drawable's random color.
     */
    public static Map<String, Drawable>	drawableCache	= new HashMap<>();

    public static Drawable createLetterDrawable(String letter) {
        Random rand = new Random();
        String[] androidColors = FlightHero.getInstance().getResources().getStringArray( R.array.material_pallet );
        // The color is picked at random from indices 0 to 16 of the material_pallet array, so the
        // array needs at least 17 entries; two calls for the same letter can get different colors.
        return TextDrawable.builder().buildRound( letter, Color.parseColor( androidColors[rand.nextInt( 17 )] ) );
    }

    /**
     * Starts with the span of the whole equator at zoom 1 and halves it per level until it no
     * longer exceeds range. screenWidth cancels out, because metersPerPixel times the width is the
     * span itself. For range 5,000,000 the spans 40,075,004, 20,037,502, 10,018,751 and
     * 5,009,375.5 are all too wide, then 2,504,687.75 fits, giving zoom 5.
     */
    public static int calculateZoomLevel(int screenWidth, float range) {
        double equatorLength = 40075004; // in meters
        double widthInPixels = screenWidth;
        double metersPerPixel = equatorLength / widthInPixels;
        int zoomLevel = 1;
        while ((metersPerPixel * widthInPixels) > range) {
            metersPerPixel /= 2;
            ++zoomLevel;
        }
        return zoomLevel;
    }

    /**
     * True only when Play Services reports SUCCESS; no dialog or message is shown for other
     * results.
     */
    public static boolean checkPlayServices(Context context) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable( context );
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        }
        return false;
    }

    /**
     * Encodes the string with the platform default charset before compressing; decompressGZIP
     * decodes with the same default, so the pair round-trips when both sides share that charset.
     */
    public static byte[] compressGZIP(String str) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream( str.length() );
        GZIPOutputStream gzip = new GZIPOutputStream( baos );
        gzip.write( str.getBytes() );
        // Closing the gzip stream writes the GZIP trailer, so the buffer must be read only after
        // close or the archive would be cut short.
        gzip.close();
        byte[] compressed = baos.toByteArray();
        baos.close();
        return compressed;
    }

    public static String decompressGZIP(byte[] compressed) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream( compressed );
        GZIPInputStream gunzip = new GZIPInputStream( bais, 32 );
        ByteArrayOutputStream outStr = new ByteArrayOutputStream();
        byte[] buffer = new byte[32];
        int length;
        // Copies in 32-byte chunks until read returns -1 at the end of the decompressed stream.
        while ((length = gunzip.read( buffer )) != -1) {
            outStr.write( buffer, 0, length );
        }
        gunzip.close();
        bais.close();

        // Bytes are decoded with the platform default charset, matching compressGZIP.
        return outStr.toString();
    }

    /**
     * Deletes each favourite whose age from howOldFlight is at least days. With days 7, a flight
     * that arrived 8 days ago is removed and one that arrived 6 days ago stays. Flights without
     * any dates have age 0, so they are removed only when days is 0 or less.
     */
    public static void deleteOldFlights(int days) {
        List<FlightItem> flightItems = new ArrayList<FlightItem>();

        // A NullPointerException anywhere in the storage chain is logged and leaves the list
        // empty, so nothing is deleted.
        try {
            flightItems = StorageHelper.getInstance().getFlightsFavorites().selectAll();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

        for (FlightItem flightItem : flightItems) {
            if (FlightHeroUtils.howOldFlight( flightItem ) >= days) {
                DBActionsController.deleteFavourite( null, flightItem );
            }
        }
    }

    /**
     * Returns whole hours from now until date: positive for the future, negative for the past,
     * truncated toward zero by integer division. A date about 90 minutes ahead gives 1. A null
     * date or any exception gives 0.
     */
    public static long diffDate(java.util.Date date) {
        try {
            java.util.Calendar c = (java.util.Calendar) java.util.Calendar.getInstance().clone();
            if (date == null) {
                return 0;
            } else {
                c.setTime( date );
            }

            // Seconds and milliseconds of the target are zeroed, so the count starts from the
            // beginning of its minute.
            c.set( java.util.Calendar.SECOND, 0 );
            c.set( java.util.Calendar.MILLISECOND, 0 );

            java.util.Calendar rightNow = java.util.Calendar.getInstance();
            long now = rightNow.getTimeInMillis();
            long offset = c.getTimeInMillis() - now;
            return (int) (offset / (1000 * 60 * 60));
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable hands back its own bitmap without any drawing.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        // Other drawables are drawn onto a new ARGB_8888 bitmap at their intrinsic size, which
        // must be positive for createBitmap to succeed.
        Bitmap bitmap = Bitmap.createBitmap( drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888 );
        Canvas canvas = new Canvas( bitmap );
        // Bounds are set to the full canvas so the drawable fills the bitmap instead of drawing at
        // whatever bounds it had.
        drawable.setBounds( 0, 0, canvas.getWidth(), canvas.getHeight() );
        drawable.draw( canvas );

        return bitmap;
    }

    /**
     * Splits a flight number at each boundary between a letter and a digit, using zero-width
     * lookarounds so no character is lost: AA100 gives [AA, 100] and BA12X gives [BA, 12, X].
     * Other characters such as spaces stay inside the neighbouring piece, and the returned list is
     * fixed-size.
     */
    public static List<String> getFsId(String flightNumber) {
        return Arrays.asList( flightNumber.split( "((?<=[a-zA-Z])(?=[0-9]))|((?<=[0-9])(?=[a-zA-Z]))" ) );
    }

    /**
     * Returns whole days from the flight's reference moment to now. That moment is the first
     * non-null of actual arrival, scheduled arrival, actual departure and scheduled departure,
     * with UTC tried before local at each step. A flight that landed 50 hours ago gives 2, and a
     * future flight gives a negative count. A null flight, a flight with none of these dates, or
     * an exception gives 0.
     */
    public static long howOldFlight(FlightItem flightItem) {
        try {
            long diffDate = 0;
            Calendar c = (Calendar) Calendar.getInstance().clone();
            if (flightItem != null) {
                if (flightItem.actualArrUtc != null) {
                    c.setTime( flightItem.actualArrUtc );
                } else if (flightItem.actualArr != null) {
                    c.setTime( flightItem.actualArr );
                } else if (flightItem.scheduledArrUtc != null) {
                    c.setTime( flightItem.scheduledArrUtc );
                } else if (flightItem.scheduledArr != null) {
                    c.setTime( flightItem.scheduledArr );
                } else if (flightItem.actualDepUtc != null) {
                    c.setTime( flightItem.actualDepUtc );
                } else if (flightItem.actualDep != null) {
                    c.setTime( flightItem.actualDep );
                } else if (flightItem.scheduledDepUtc != null) {
                    c.setTime( flightItem.scheduledDepUtc );
                } else if (flightItem.scheduledDep != null) {
                    c.setTime( flightItem.scheduledDep );
                } else {
                    return diffDate;
                }
            } else {
                return 0;
            }

            // Zeroing seconds and milliseconds matches diffDate; daysBetween then counts only full
            // days, so partial days are dropped.
            c.set( Calendar.SECOND, 0 );
            c.set( Calendar.MILLISECOND, 0 );

            Calendar rightNow = Calendar.getInstance();
            diffDate = Days.daysBetween( new DateTime( c.getTime() ), new DateTime( rightNow.getTime() ) ).getDays();
            return diffDate;
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    public static boolean isFlightFull(FlightItem item) {
        // Requires an airline that has a non-empty code or is marked custom, a flight number,
        // departure and arrival airports with codes, and a scheduled departure; any one of these
        // missing makes the result false.
        return item != null && item.airline != null && !(!(item.airline.code.length() > 0) && !item.airline.isCustom)
                && !TextUtils.isEmpty(item.flightNumber) && item.airportDep != null
                && !TextUtils.isEmpty(item.airportDep.code) &&
                item.airportArr != null
                && !TextUtils.isEmpty(item.airportArr.code) &&
                item.scheduledDep != null;
    }

    /**
     * Treats a null flight, or one with no UTC arrival time, as landed. Otherwise it uses the
     * actual UTC arrival, falling back to the scheduled one, and reports landed when that moment
     * is not after now.
     */
    public static boolean isFlightLanded(FlightItem flightItem) {
        if (flightItem == null) {
            return true;
        }
        Calendar calendar = Calendar.getInstance();
        if (flightItem.actualArrUtc == null) {
            if (flightItem.scheduledArrUtc == null) {
                return true;
            }

            calendar.setTime( flightItem.scheduledArrUtc );
        } else {
            calendar.setTime( flightItem.actualArrUtc );
        }

        // Calendar.after compares instants, so the UTC zone of the second calendar only supplies
        // the current moment and does not shift it.
        return !calendar.after( Calendar.getInstance( TimeZone.getTimeZone( "UTC" ) ) );
    }

    public static boolean isToday(long timestamp) {

        Calendar now = Calendar.getInstance();

        Calendar then = Calendar.getInstance();
        then.setTimeInMillis( timestamp );

        // Fields are read in the default time zone, so a timestamp just after local midnight
        // counts as today even when it is still yesterday in UTC.
        return (now.get( Calendar.DAY_OF_YEAR ) == then.get( Calendar.DAY_OF_YEAR ))
                && (now.get( Calendar.MONTH ) == then.get( Calendar.MONTH ))
                && (now.get( Calendar.YEAR ) == then.get( Calendar.YEAR ));
    }

    public static final boolean isValidEmail(CharSequence target) {
        // Null is rejected first because the pattern matcher needs a non-null input.
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher( target ).matches();
        }
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the password's default-charset bytes, or an
     * empty string when MD5 is unavailable.
     */
    public static String md5(String password) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance( "MD5" );
            digest.update( password.getBytes() );

            byte[] messageDigest = digest.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns a negative byte such as -1 into 255 (ff) instead of a
                // sign-extended ffffffff. The loop then pads values below 16, so 0x0A becomes 0a.
                String h = Integer.toHexString( 0xFF & messageDigest[i] );
                while (h.length() < 2) {
                    h = "0" + h;
                }

                hexString.append( h );
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sets the list's layout height to the sum of its paddings, every row measured without
     * constraint, and one divider between each pair of rows, so the list is as tall as all its
     * rows. Three 48-pixel rows with 8 pixels of padding top and bottom and 1-pixel dividers give
     * 16 + 144 + 2 = 162. A list without an adapter is left unchanged.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        totalHeight += listView.getPaddingTop() + listView.getPaddingBottom();
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Each row is built fresh with no recycled view, so every call costs one getView per
            // item.
            View listItem = listAdapter.getView( i, null, listView );
            // Measure specs of 0 are UNSPECIFIED, so rows report their natural height whatever the
            // list's width.
            listItem.measure( 0, 0 );
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams( params );
    }

    public static void setPhoto(final UserItem friend, final ImageView imageView) {
        // Uses the round style with the letter placeholder.
        setPhoto( true, friend, imageView );
    }

    /**
     * Shows the user's photo URL through ImageLoader. When there is no URL it shows a placeholder
     * instead: the cached letter drawable in the round style, or the universal_bg resource
     * otherwise. The view's tag records what it currently shows, either the URL or the
     * user_id-plus-initials key. Binding the same user again therefore does nothing, so no load
     * restarts and the placeholder does not flash.
     */
    public static void setPhoto(final boolean isRound, final UserItem userItem, final ImageView imageView) {
        if (userItem == null) {
            return;
        }
        // The letter drawable is created once per key, which keeps a user's random color the same
        // across calls and views.
        if (!drawableCache.containsKey( userItem.user_id
                + userItem.getFirstLettersName() )) {
            drawableCache.put( userItem.user_id
                    + userItem.getFirstLettersName(), FlightHeroUtils.createLetterDrawable( userItem.getFirstLettersName() ) );
        }

        Drawable letterDrawable = drawableCache.get( userItem.user_id
                + userItem.getFirstLettersName() );

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading( true )
                .cacheInMemory( true )
                .bitmapConfig( Bitmap.Config.RGB_565 )
                .displayer( new FadeInBitmapDisplayer( 300 ) {
                    @Override
                    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
                        // Memory-cache hits are set directly so reused rows do not replay the 300
                        // ms fade; images from any other source fade in.
                        if (loadedFrom != LoadedFrom.MEMORY_CACHE) {
                            super.display( bitmap, imageAware, loadedFrom );
                        } else {
                            imageView.setImageBitmap( bitmap );
                        }
                    }
                } );

        // For round photos this second displayer call replaces the fade-in one, and empty URLs or
        // failed loads show the letter drawable.
        if (isRound) {
            builder
                    .showImageForEmptyUri( letterDrawable )
                    .showImageOnFail( letterDrawable )
                    .displayer( new RoundedBitmapDisplayer( 0 ) {
                        @Override
                        public void display(final Bitmap sourceBitmap, ImageAware imageAware1,
                                final LoadedFrom loadedFrom) {
                            // crop the bitmap to a centered square
                            Bitmap bitmap = null;
                            // Crops the centre square along the longer side. A 400 by 300 image
                            // starts at x = 200 - 150 = 50 and keeps 300 by 300; a 300 by 400
                            // image starts at y = 50.
                            if (sourceBitmap.getWidth() >= sourceBitmap.getHeight()) {
                                bitmap = Bitmap.createBitmap( sourceBitmap, sourceBitmap.getWidth()
                                        / 2 - sourceBitmap.getHeight()
                                        / 2, 0, sourceBitmap.getHeight(),
                                        sourceBitmap.getHeight());
                            } else {
                                bitmap = Bitmap.createBitmap( sourceBitmap, 0, sourceBitmap.getHeight()
                                                / 2 - sourceBitmap.getWidth() / 2,
                                        sourceBitmap.getWidth(),
                                        sourceBitmap.getWidth());
                            }

                            // The cropped square is set on the captured imageView directly rather
                            // than through imageAware.
                            imageView.setImageBitmap( bitmap );
                        }
                    } );
        } else {
            // Non-round photos use the generic background as placeholder and are also cached on
            // disk.
            builder
                    .showImageForEmptyUri( R.drawable.universal_bg )
                    .showImageOnFail( R.drawable.universal_bg )
                    .cacheOnDisk( true );
        }

        DisplayImageOptions options = builder.build();

        if (userItem != null && imageView != null) {
            if (!TextUtils.isEmpty( userItem.getPhoto() )) {
                // A matching tag means this URL was already requested for this view, so the load
                // is skipped.
                if (imageView.getTag() != null && imageView.getTag().equals( userItem.getPhoto() )) {

                } else {
                    if (!isRound) {
                        ImageLoader.getInstance().displayImage( userItem.getPhoto(), imageView, options );
                    } else {
                        ImageLoader.getInstance().displayImage( userItem.getPhoto(), imageView, options );
                    }
                    // The tag is set right after the load starts, so a repeat call before the load
                    // completes is skipped too.
                    imageView.setTag( userItem.getPhoto() );
                }

            } else {
                // The placeholder path tags the view with the letter key, so a view that last
                // showed a photo URL is still redrawn.
                if (!(imageView.getTag() != null && imageView.getTag().equals( userItem.user_id
                        + userItem.getFirstLettersName() ))) {
                    if (!isRound) {
                        imageView.setImageResource( R.drawable.universal_bg );
                    } else {
                        imageView.setImageDrawable( letterDrawable );
                    }

                    imageView.setTag( userItem.user_id
                            + userItem.getFirstLettersName() );
                }
            }

        }
    }

    /**
     * Reads secondaryTextColor and rightMenuColor from the context's theme into the static color
     * fields, using a fresh TypedValue for each lookup and resolving references.
     */
    public static void setupColors(Context context) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute( R.attr.secondaryTextColor, typedValue, true );

        codeColorSpan = typedValue.data;

        typedValue = new TypedValue();
        context.getTheme().resolveAttribute( R.attr.rightMenuColor, typedValue, true );

        rightColorBackground = typedValue.data;
    }

    public static void updatePlannedFlights() {
        // Runs on the shared thread-pool executor, so it can run alongside other AsyncTasks; the
        // method returns at once and delivers no result or callback.
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                Calendar calendar = (Calendar) Calendar.getInstance().clone();
                // The cutoff is 23:59:59 local time seven days ahead. Called on a Monday, it
                // covers favourites departing up to the end of the next Monday, including earlier
                // ones still planned.
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.add(Calendar.DAY_OF_YEAR, 7);

                List<FlightItem> flightsFavorites = StorageHelper.getInstance().getFlightsFavorites().selectAll();

                FlightRadarRest flightRadarRest = new FlightRadarRest();

                for (FlightItem flightItem: flightsFavorites) {
                    // Only favourites whose status is still P, in any case, are refreshed;
                    // scheduledDep and status must be non-null here.
                    if (flightItem.scheduledDep.getTime() <= calendar.getTimeInMillis() && flightItem.status.equalsIgnoreCase("P")) {
                        FlightSearchCommand command = new FlightSearchCommand(flightItem);
                        // flightSync runs the search on this background thread; a null result
                        // leaves the stored favourite unchanged.
                        FlightItem flight = flightRadarRest.flightSync(command);
                        if (flight != null) {
                            // Fresh data is merged into the stored item, and the item is then
                            // written back through insertFavouriteBySync.
                            flightItem.update(flight);
                            DBActionsController.insertFavouriteBySync(flightItem);
                        }
                    }
                }

                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }
}
