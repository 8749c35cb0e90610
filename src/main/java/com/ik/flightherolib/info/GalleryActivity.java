/*
 * Shows a swipeable, zoomable full-screen gallery of photo items passed in through the launching
 * intent. A static starter packs the page index, a title, a background color, a mode flag and the
 * photo list into extras; onCreate unpacks them into fields, fills the counter and header for the
 * first page and then builds the pager. The pager's adapter and page listener both read the shared
 * photoList, and every page change refreshes the "n/total" counter and, in ticket or thumb mode,
 * the code header. In ticket mode a photo can be deleted through a confirmation dialog, which
 * shrinks photoList and rebuilds the pages.
 */
package com.ik.flightherolib.info;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.talmetec.AnalyticsHelper;
import com.ik.flightherolib.BaseFragmentActivity;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.PhotoItem;
import com.ik.flightherolib.rest.AppRest;
import com.ik.flightherolib.utils.DataStorage;
import com.jazzyviewpager.JazzyViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.photoview.PhotoView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Activity holding the gallery state shared by the pager adapter, the page listener and the delete
 * flow; photoList is the single source for page count, page content and headers.
 */
@SuppressLint("ValidFragment")
public class GalleryActivity extends BaseFragmentActivity {

    public static final String IS_TICKET = "IS_TICKET";
    public static final String IS_THUMB = "isThumb";
    public static final String POSITION_KEY = "POSITION_KEY";
    public static final String TEXT_KEY = "TEXT_KEY";
    public static final String COLOR_KEY = "COLOR_KEY";
    public static final String TRANSACTION_FROM_SCREEN_KEY = "TRANSACTION_FROM_SCREEN_KEY";
    public static final String PHOTO_ITEMS_KEY = "photo_items";
    /**
     * Sentinel meaning no background color was given; onCreate only overrides the layout
     * background when the extra differs from this value.
     */
    public static final int DEFAULT_COLOR = Integer.MIN_VALUE;
    /**
     * Accepts exactly two alphanumerics, one space and one to four alphanumerics; the header code
     * later relies on this shape, taking characters 0 to 2 as the airline code and everything from
     * index 3 as the number.
     */
    public static final Pattern flightCodePattern = Pattern.compile("[a-zA-Z0-9]{2} [a-zA-Z0-9]{1,4}", Pattern.CASE_INSENSITIVE);
    public JazzyViewPager galleryPhotoViewPager;
    public DisplayImageOptions cachedPhotoOptions, photoOptions;
    public boolean ticketMode = false, thumbMode = false;
    public List<PhotoItem> photoList = new ArrayList<>();
    public TextView imageNumberView, codeView;
    public View flightNameView;
    /**
     * Zero-based index of the page to open first, read from POSITION_KEY and also used to pick the
     * first header.
     */
    public int viewPageCurrentItem;
    public Toast loadingToast;
    public int backgroundColor = DEFAULT_COLOR;
    public ImagePagerAdapter mAdapter;

    /**
     * Builds two image option sets that differ only in disc caching; instantiateItem chooses
     * between them per photo.
     */
    public GalleryActivity() {
        photoOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
        cachedPhotoOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheInMemory(true)
                .cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300)).build();
    }

    /**
     * Resolves the title from a string resource through the application instance, then delegates
     * with no source screen and ticket mode off.
     */
    public static void startNewInstance(Context context, int pageNumber, int text, int color, List<PhotoItem> photoItems) {
        startNewInstance(context, pageNumber, FlightHero.getInstance().getString(text), null, color, photoItems, false);
    }

    public static void startNewInstance(Context context, int pageNumber, String text, int color, List<PhotoItem> photoItems) {
        startNewInstance(context, pageNumber, text, null, color, photoItems, false);
    }

    public static void startNewInstance(Context context, int pageNumber, int text, int color, List<PhotoItem> photoItems, boolean isTicketPhotos) {
        startNewInstance(context, pageNumber, FlightHero.getInstance().getString(text), null, color, photoItems, isTicketPhotos);
    }

    /**
     * The list is copied into a new ArrayList because Bundle.putParcelableArrayList only takes an
     * ArrayList; PhotoItem therefore has to be Parcelable. pageNumber must be a valid index into
     * photoItems, since onCreate reads that element directly when ticket or thumb mode is on.
     */
    public static void startNewInstance(Context context, int pageNumber, String text, String transactionFromScreen, int color, List<PhotoItem> photoItems, boolean isTicketPhotos) {
        Intent intent = new Intent(context, GalleryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(POSITION_KEY, pageNumber);
        bundle.putString(TEXT_KEY, text);
        bundle.putString(TRANSACTION_FROM_SCREEN_KEY, transactionFromScreen);
        bundle.putInt(COLOR_KEY, color);
        bundle.putBoolean(IS_TICKET, isTicketPhotos);
        bundle.putParcelableArrayList(PHOTO_ITEMS_KEY, new ArrayList<>(photoItems));
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_gallery, false, true);

        String transactionFromFragment = "";
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            transactionFromFragment = bundle.getString(TRANSACTION_FROM_SCREEN_KEY);
            // Falls back to the field's current value, 0, when no position was passed.
            viewPageCurrentItem = bundle.getInt(POSITION_KEY, viewPageCurrentItem);

            if (bundle.containsKey(TEXT_KEY)) {
                String titleStr = bundle.getString(TEXT_KEY);
            }
            backgroundColor = bundle.getInt(COLOR_KEY, backgroundColor);
            // The list is replaced by the one from the extras and may be null if the key is
            // absent, which is why getCount and the block below check for null.
            photoList = bundle.getParcelableArrayList(PHOTO_ITEMS_KEY);

            ticketMode = bundle.getBoolean(IS_TICKET, false);
            thumbMode = bundle.getBoolean(IS_THUMB, false);
        }

        if (thumbMode) {
            // Asks for the options menu to be rebuilt so onCreateOptionsMenu sees the thumbMode
            // value just read.
            invalidateOptionsMenu();
        }

        // Logs the entry with the source screen name; the shorter starter overloads pass null
        // here.
        AnalyticsHelper.getAnalyticsEngine().sendEventInfo(transactionFromFragment, "Enter to fragment", "Plans", null);

        loadingToast = Toast.makeText(this, R.string.loading_failed, Toast.LENGTH_SHORT);

        imageNumberView = (TextView) findViewById(R.id.text_number);
        flightNameView = findViewById(R.id.flight_name);
        codeView = (TextView) findViewById(R.id.text);

        // The page listener is only attached later in setupViewPager, so the counter and header
        // for the first page are filled here. For example a code "AB 123_x" is cut at the
        // underscore to "AB 123", matches the pattern, and with a known airline for "AB" becomes
        // "AB 123 / " plus its ICAO code plus " 123".
        if (photoList != null && !photoList.isEmpty()) {
            setCurrImageNumber(viewPageCurrentItem, photoList.size());
            if (ticketMode) {
                PhotoItem currentPhoto = photoList.get(viewPageCurrentItem);
                // Only text before the first underscore is used; an underscore at index 0 or none
                // at all leaves the whole code.
                int splitPos = currentPhoto.code.indexOf("_");
                String flightCode;
                if (splitPos > 0) {
                    flightCode = currentPhoto.code.substring(0, splitPos);
                } else {
                    flightCode = currentPhoto.code;
                }
                if (!TextUtils.isEmpty(flightCode)) {
                    Matcher matcher = flightCodePattern.matcher(flightCode);
                    if (matcher.matches()) {
                        AirlineItem item = DBConnector.getAirline(flightCode.substring(0, 2));
                        if (item != null) {
                            flightCode = flightCode + " / " + item.carrierIcaoCode + " " + flightCode.substring(3);
                        }
                    }
                }
                // The trailing-dash check runs on the full code, not the cut part, so it applies
                // even when the dash sits after an underscore.
                if (currentPhoto.code.endsWith("-")) {
                    flightCode = flightCode + "^";
                }
                flightNameView.setVisibility(View.VISIBLE);
                TextView flightNameTextView = (TextView) flightNameView.findViewById(R.id.flight_name);
                flightNameTextView.setText(flightCode);
            } else if (thumbMode) {
                codeView.setText(photoList.get(viewPageCurrentItem).code);
                codeView.setVisibility(View.VISIBLE);
            }
        }

        View rootView = findViewById(R.id.gallery_base);
        // Left at the layout's own background when the color equals DEFAULT_COLOR.
        if (backgroundColor != DEFAULT_COLOR) {
            rootView.setBackgroundColor(backgroundColor);
        }
        // Runs last so that viewPageCurrentItem and photoList are already read from the extras
        // before the adapter and initial page are set.
        setupViewPager(rootView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.info_tickets, menu);
        if (thumbMode) {
            // Thumb mode keeps the menu but hides the delete action.
            menu.findItem(R.id.action_delete).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            // Deletion waits for a confirmation dialog; only the positive button runs the removal.
            new MaterialDialog.Builder(this)
                    .content(R.string.delete_photo)
                    .positiveText(R.string.yes)
                    .negativeText(R.string.no)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            // The page index is captured before the asynchronous removal, and the
                            // list entry is removed by this index once DataStorage reports
                            // completion.
                            final int position = galleryPhotoViewPager.getCurrentItem();
                            final PhotoItem removePhotoItem = photoList.get(position);
                            DataStorage.removePhoto(removePhotoItem, new DataStorage.PhotoRemoveListener() {
                                @Override
                                public void onPhotoRemoved() {
                                    // With getItemPosition returning POSITION_NONE,
                                    // notifyDataSetChanged rebuilds every page, so the removed
                                    // photo's view disappears.
                                    photoList.remove(position);
                                    if (mAdapter != null) {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    // Clamps the counter when the last page was removed: deleting
                                    // position 2 of 3 leaves size 2, min(2, 1) gives 1, shown as
                                    // "2/2".
                                    setCurrImageNumber(Math.min(position, photoList.size() - 1), photoList.size());
                                    FlightHero.showToast(getResources().getString(R.string.photo) + " "
                                            + getResources().getString(R.string.removed_success), true);
                                    // An empty gallery has nothing to show, so the activity
                                    // closes.
                                    if (photoList.isEmpty()) {
                                        finish();
                                    }
                                }
                            });
                            // The server delete is sent right after local removal starts, without
                            // waiting for the removal callback.
                            AppRest.deleteTicket(removePhotoItem.id, null);
                        }
                    })
                    .theme(Theme.LIGHT)
                    .show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareToolBar(Toolbar mToolbar) {
        super.onPrepareToolBar(mToolbar);
        // The toolbar's navigation button behaves like the back key and shows a close icon.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mToolbar.setNavigationIcon(R.drawable.icn_white_close);
    }

    @Override
    public void onResume() {
        // mAdapter is created in setupViewPager during onCreate, which precedes onResume; the
        // refresh rebuilds all pages through POSITION_NONE.
        mAdapter.notifyDataSetChanged();
        super.onResume();
    }

    /**
     * Fewer than two photos hides the counter entirely; otherwise the zero-based position is shown
     * one-based, so position 2 of size 5 reads "3/5".
     */
    public void setCurrImageNumber(int position, int size) {
        if (photoList != null && photoList.size() < 2) {
            imageNumberView.setVisibility(View.GONE);
            return;
        } else {
            if (imageNumberView.getVisibility() == View.GONE) {
                imageNumberView.setVisibility(View.VISIBLE);
            }
        }

        imageNumberView.setText(String.valueOf(position + 1) + "/" + size);
    }

    /**
     * Creates the adapter, attaches it and the page listener, then jumps to the requested page;
     * the listener must be attached before setCurrentItem to react to that jump.
     */
    public final void setupViewPager(View v) {
        mAdapter = new ImagePagerAdapter();
        galleryPhotoViewPager = (JazzyViewPager) v.findViewById(R.id.gallery_photo_viewpager);
        galleryPhotoViewPager.setAdapter(mAdapter);
        galleryPhotoViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            // Repeats the header logic from onCreate for each newly selected page, reading the
            // mode and views through the static accessors.
            @Override
            public void onPageSelected(int position) {
                setCurrImageNumber(position, photoList.size());
                if (isTicketMode(GalleryActivity.this)) {
                    PhotoItem currentPhoto = photoList.get(position);
                    int splitPos = currentPhoto.code.indexOf("_");
                    String flightCode;
                    if (splitPos > 0) {
                        flightCode = currentPhoto.code.substring(0, splitPos);
                    } else {
                        flightCode = currentPhoto.code;
                    }
                    if (!TextUtils.isEmpty(flightCode)) {
                        Matcher matcher = getFlightCodePattern().matcher(flightCode);
                        if (matcher.matches()) {
                            AirlineItem item = DBConnector.getAirline(flightCode.substring(0, 2));
                            if (item != null) {
                                // The header is the matched code, a slash, then the airline's ICAO
                                // code and the number after the space.
                                flightCode = flightCode + " / " + item.carrierIcaoCode + " " + flightCode.substring(3);
                            }
                        }
                    }
                    // Any code ending in a dash gets a caret appended after the built header text.
                    if (currentPhoto.code.endsWith("-")) {
                        flightCode = flightCode + "^";
                    }
                    getFlightNameView(GalleryActivity.this).setVisibility(View.VISIBLE);
                    TextView flightNameTextView = (TextView) getFlightNameView(GalleryActivity.this).findViewById(R.id.flight_name);
                    flightNameTextView.setText(flightCode);
                } else if (isThumbMode(GalleryActivity.this)) {
                    getCodeView(GalleryActivity.this).setText(photoList.get(position).code);
                    getCodeView(GalleryActivity.this).setVisibility(View.VISIBLE);
                }
            }
        });

        galleryPhotoViewPager.setCurrentItem(viewPageCurrentItem);
    }

    public static Pattern getFlightCodePattern() {
        return flightCodePattern;
    }

    /**
     * Adapter that inflates one photo page per photoList entry; the page view itself is the key
     * object, so isViewFromObject compares by identity and destroyItem removes that view.
     */
    public class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            if (photoList == null) {
                return 0;
            }
            return photoList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Returning POSITION_NONE makes the pager drop and recreate every page on
         * notifyDataSetChanged, keeping pages in step with photoList after a deletion.
         */
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching so that the view is added to the container explicitly
            // below and returned as the page key.
            View view = getLayoutInflater().inflate(R.layout.gallery_viewpager_photoitem, container,
                    false);
            final WeakReference<PhotoView> photoViewRef =  new WeakReference<PhotoView>((PhotoView) view.findViewById(R.id.gallery_viewpager_webview));
            final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.gallery_viewpager_progressbar);
            progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_indeterminante));

            PhotoItem item = photoList.get(position);
            // mode 2 photos are also cached on disc
            DisplayImageOptions options = item.mode != 2 ? photoOptions : cachedPhotoOptions;

            // The progress bar is shown when loading starts and hidden on both success and
            // failure; failures also show the shared loading toast.
            ImageLoader.getInstance().displayImage(item.getImageLoaderPath(), photoViewRef.get(), options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    progressBar.setVisibility(View.GONE);
                    if (loadingToast != null) {
                        loadingToast.show();
                    }
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });

            // The airline label is only set when the item has a non-empty airline string;
            // otherwise the layout's text stays.
            if (item.airline != null && !TextUtils.isEmpty(item.airline)) {
                TextView title = (TextView) view.findViewById(R.id.set_map_airline);
                title.setText(item.airline);
            }

            container.addView(view);
            return view;
        }
    }

    /**
     * Static accessors returning fields of the given activity; the page listener uses the mode and
     * view getters to update the header.
     */
    public static boolean isTicketMode(GalleryActivity activity) {
        return activity.ticketMode;
    }

    public static View getFlightNameView(GalleryActivity activity) {
        return activity.flightNameView;
    }

    public static boolean isThumbMode(GalleryActivity activity) {
        return activity.thumbMode;
    }

    public static TextView getCodeView(GalleryActivity activity) {
        return activity.codeView;
    }

    /**
     * Return the given activity's option sets and loading toast as built in the constructor and
     * onCreate.
     */
    public static DisplayImageOptions getCachedPhotoOptions(GalleryActivity activity) {
        return activity.cachedPhotoOptions;
    }

    public static DisplayImageOptions getPhotoOptions(GalleryActivity activity) {
        return activity.photoOptions;
    }

    public static Toast getLoadingToast(GalleryActivity activity) {
        return activity.loadingToast;
    }
}
