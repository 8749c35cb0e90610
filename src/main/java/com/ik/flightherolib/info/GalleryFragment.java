/*
 * Shows a swipeable pager of photos with a "current/total" counter. The factories put the start
 * position, title, source screen name, background color and a copy of the photo list into the
 * arguments bundle, and onCreate reads them back into fields. onCreateView then builds the counter
 * and the pager, and each page loads its image asynchronously through the Universal Image Loader,
 * turning fully transparent pixels white. Every page selection is written to shared preferences
 * under "photo_page" and read back when the pager is built. setArguments removes that entry, so a
 * new gallery's arguments discard the page stored by an earlier one.
 */
package com.ik.flightherolib.info;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talmetec.AnalyticsHelper;
import com.ik.flightherolib.BaseFragment;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.objects.PhotoItem;
import com.jazzyviewpager.JazzyViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.photoview.PhotoView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** The Class GalleryFragment. */
@SuppressLint("ValidFragment")
public class GalleryFragment extends BaseFragment {
	/**
	 * Sentinel meaning "no background color given": onCreateView calls setBackgroundColor only
	 * when backgroundColor differs from this value, so a missing COLOR_KEY leaves the layout's own
	 * background.
	 */
	public static final int DEFAULT_COLOR = Integer.MIN_VALUE;

	/** The Constant POSITION_KEY. */
	public static final String POSITION_KEY = "POSITION_KEY";

	/** The Constant TEXT_KEY. */
	public static final String TEXT_KEY = "TEXT_KEY";

	/** The Constant TRANSACTION_FROM_SCREEN_KEY. */
	public static final String TRANSACTION_FROM_SCREEN_KEY = "TRANSACTION_FROM_SCREEN_KEY";

	/** The Constant COLOR_KEY. */
	public static final String COLOR_KEY = "COLOR_KEY";

	/** The Constant PHOTO_ITEMS_KEY. */
	public static final String PHOTO_ITEMS_KEY = "photo_items";

	/** The text number. */
	public TextView textNumber;

	/** The view page current item. */
	public int viewPageCurrentItem;

	/** The m adapter. */
	public ImagePagerAdapter mAdapter;

	/** The m photo view pager. */
	public JazzyViewPager galleryPhotoViewPager;

	/** The photo list. */
	public List<PhotoItem> photoList;

	/** Fade in */
	public DisplayImageOptions memoryCacheOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
			.cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new FadeInBitmapDisplayer(300)).build();
	/**
	 * Same as memoryCacheOptions except that images are also cached on disc; instantiateItem uses
	 * it only for photos whose mode is 2.
	 */
	public DisplayImageOptions discCacheOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
			.cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new FadeInBitmapDisplayer(300)).build();

	/**
	 * Stays empty unless the arguments contain TEXT_KEY; it is passed to the activity title in
	 * onCreateView.
	 */
	public String title = "";
	public int backgroundColor = DEFAULT_COLOR;

	/** Toast shown when an image fails to load */
	public Toast loadingFailedToast;

	/**
	 * Creates the gallery with fragment according to different parameters.
	 *
	 * @param position the position
	 * @param title the title
	 * @param colorResId the background color
	 * @param photolist the list of photos
	 * @return the gallery fragment
	 */
	public static GalleryFragment newInstance(final int position, String title, final int colorResId,
			List<PhotoItem> photolist) {
		// Delegates with a null source screen name, which is then sent as-is to the analytics
		// event in onCreateView.
		return newInstance(position, title, null, colorResId, photolist);
	}

	/**
	 * Creates the gallery with fragment according to different parameters.
	 * 
	 * @param position
	 *            the position
	 * @param titleResId
	 *            the title res id
	 * @param colorResId
	 *            the background color
	 * @param photolist
	 *            the list of photos
	 * @return the gallery fragment
	 */
	public static GalleryFragment newInstance(final int position, final int titleResId, final int colorResId,
			List<PhotoItem> photolist) {
		// The title resource is resolved through the application instance, so this works before
		// the fragment is attached.
		return newInstance(position, FlightHero.getInstance().getString(titleResId), null, colorResId, photolist);
	}

	/**
	 * Creates the gallery with fragment according to different parameters.
	 * 
	 * @param position
	 *            the position
	 * @param title
	 *            the title
	 * @param transactionFromScreen - the name of the screen from which was made a transition to the gallery
	 * @param colorResId
	 *            the background color
	 * @param photolist
	 *            the list of photos
	 * @return the gallery fragment
	 */
	public static GalleryFragment newInstance(final int position, final String title, String transactionFromScreen,
			final int colorResId, List<PhotoItem> photolist) {
		final GalleryFragment fragment = new GalleryFragment();
		fragment.setArguments(position, title, transactionFromScreen, colorResId);
		// putParcelableArrayList needs an ArrayList, so the list is copied into one. A null
		// photolist makes the ArrayList constructor throw.
		fragment.getArguments().putParcelableArrayList(GalleryFragment.PHOTO_ITEMS_KEY,
				new ArrayList<PhotoItem>(photolist));
		return fragment;
	}

	/**
	 * Creates the bundle on first use and overwrites the four keys on later calls. The commit on
	 * the preferences write is synchronous, so the stored page is gone before initViewPager reads
	 * it.
	 */
	public void setArguments(final int position, final String text, final String transactionFromScreen
			, final int colorResId) {
		if (getArguments() == null) {
			setArguments(new Bundle());
		}
		getArguments().putInt(GalleryFragment.POSITION_KEY, position);
		getArguments().putString(GalleryFragment.TEXT_KEY, text);
		getArguments().putString(GalleryFragment.TRANSACTION_FROM_SCREEN_KEY, transactionFromScreen);
		getArguments().putInt(GalleryFragment.COLOR_KEY, colorResId);
		// A newly opened gallery starts at its requested position, not at a page stored by another one.
		FlightHero.getInstance().getSharedPreferences(FlightHero.getInstance().getPackageName(), Context.MODE_PRIVATE).edit()
				.remove("photo_page").commit();
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		if (arguments != null) {
			// The current field value (0 unless already set) is the default, so a bundle without
			// POSITION_KEY opens the first page.
			viewPageCurrentItem = arguments.getInt(POSITION_KEY, viewPageCurrentItem);
			if (arguments.containsKey(TEXT_KEY)) {
				title = arguments.getString(TEXT_KEY);
			}
			backgroundColor = arguments.getInt(COLOR_KEY, backgroundColor);
			// Null when the bundle has no list, as with GalleryInfoFragment, which fills photoList
			// itself before onCreateView here runs.
			photoList = arguments.getParcelableArrayList(PHOTO_ITEMS_KEY);
		}
	}

	@SuppressLint("ShowToast")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reports entry into the gallery, tagged with the screen name from the arguments, which
		// may be null.
		AnalyticsHelper.getAnalyticsEngine().sendEventInfo(
				getArguments().getString(GalleryFragment.TRANSACTION_FROM_SCREEN_KEY),
				"Enter to fragment", "Plans", null);

		getActivity().setTitle(title);

		// Created once per view so that every page whose load fails shows this same toast
		// instance; failures that arrive while it is still null show nothing.
		loadingFailedToast = Toast.makeText(getActivity(), R.string.loading_failed, Toast.LENGTH_SHORT);

		View view = inflater.inflate(R.layout.fragment_gallery, container, false);
		textNumber = (TextView) view.findViewById(R.id.text_number);
		if (backgroundColor != DEFAULT_COLOR) {
			view.setBackgroundColor(backgroundColor);
		}

		// With no photo list, the counter keeps its layout defaults and no pager adapter is
		// created.
		if (photoList != null) {
			setCurrImageNumber(viewPageCurrentItem, photoList.size());
			initViewPager(view);
		}
		return view;
	}

	@Override
	public void onDestroy() {
		// Because getItemPosition returns POSITION_NONE, this notification makes the pager drop
		// and re-create its pages, which restarts each page's image load.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	public void setArguments(final String text) {
		if (getArguments() == null) {
			setArguments(new Bundle());
		}
		getArguments().putString(GalleryFragment.TEXT_KEY, text);
	}

	/**
	 * Sets the text format: current number index + '/' + arrayList size.
	 * 
	 * @param index
	 *            the index
	 * @param size
	 *            the size
	 */
	public void setCurrImageNumber(final int index, final int size) {
		// One photo or none hides the counter. Otherwise it shows the 1-based index: index 2 with
		// size 5 gives "3/5". textNumber must already be found, as onCreateView does before
		// calling this.
		if ((photoList != null) && (photoList.size() < 2)) {
			textNumber.setVisibility(View.GONE);
		} else {
			if (textNumber.getVisibility() == View.GONE) {
				textNumber.setVisibility(View.VISIBLE);
			}
			textNumber.setText(String.valueOf(index + 1) + "/" + size);
		}
	}

	/**
	 * Inits the view pager.
	 * 
	 * @param rootView
	 *            the root view
	 */
	public final void initViewPager(final View rootView) {
		mAdapter = new ImagePagerAdapter(photoList);
		galleryPhotoViewPager = (JazzyViewPager) rootView.findViewById(R.id.gallery_photo_viewpager);
		galleryPhotoViewPager.setAdapter(mAdapter);

		// A stored page overrides the requested position only when it is above 0. Both a missing
		// entry (-1) and a stored first page (0) keep the argument position, while a stored 3
		// opens the fourth photo.
		int pagePosition = FlightHero.getInstance().getSharedPreferences(FlightHero.getInstance().getPackageName(), Context.MODE_PRIVATE)
				.getInt("photo_page", -1);
		if (pagePosition > 0) {
			viewPageCurrentItem = pagePosition;
		}

		galleryPhotoViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(final int state) {

			}

			@Override
			public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(final int position) {
				// Updates the counter, then stores the page synchronously so the next
				// initViewPager call can restore it.
				setCurrImageNumber(position, photoList.size());
				FlightHero
						.getInstance()
						.getSharedPreferences(FlightHero.getInstance().getPackageName(), Context.MODE_PRIVATE)
						.edit()
						.putInt("photo_page", position)
						.commit();
			}

		});
		// The adapter is attached and notified before setCurrentItem, since the pager clamps the
		// item to the adapter's count.
		mAdapter.notifyDataSetChanged();
		galleryPhotoViewPager.setCurrentItem(viewPageCurrentItem);
	}

	/**
	 * The Class ImagePagerAdapter.
	 */
	public class ImagePagerAdapter extends PagerAdapter {

		/** The photo list. */
		public List<PhotoItem> photos = new ArrayList<PhotoItem>();

		/**
		 * Keeps the caller's list reference rather than a copy, so changes to the fragment's
		 * photoList show up here.
		 */
		public ImagePagerAdapter(List<PhotoItem> photolist) {
			photos = photolist;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return photos.size();
		}

		/** Gets the photo list. */
		public List<PhotoItem> getPhotoList() {
			return photos;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Every page is inflated anew; destroyItem removes it again, and nothing is recycled.
			View itemView = getActivity().getLayoutInflater().inflate(R.layout.gallery_viewpager_photoitem, container,
					false);

			// The loader listener holds the photo view only weakly, and reads it back in
			// onLoadingComplete.
			final WeakReference<PhotoView> photoViewRef = new WeakReference<PhotoView>(
					(PhotoView) itemView.findViewById(R.id.gallery_viewpager_webview));

			final ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.gallery_viewpager_progressbar);
			progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_indeterminante));

			PhotoItem photo = photos.get(position);
			// mode 2 means the image is also cached on disc
			DisplayImageOptions options = photo.mode != 2 ? GalleryFragment.this.memoryCacheOptions
					: GalleryFragment.this.discCacheOptions;

			ImageLoader.getInstance().loadImage(photo.getImageLoaderPath(), options, new ImageLoadingListener() {
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					progressBar.setVisibility(View.GONE);
					// Reads all pixels, replaces those exactly equal to Color.TRANSPARENT (0,
					// fully clear black) with opaque white, and leaves semi-transparent pixels as
					// they are. The image is copied as a mutable ARGB_8888 bitmap because
					// setPixels needs a mutable target.
					int[] allPixels = new int[loadedImage.getHeight() * loadedImage.getWidth()];
					loadedImage.getPixels(allPixels, 0, loadedImage.getWidth(), 0, 0, loadedImage.getWidth(),
							loadedImage.getHeight());
					for (int i = 0; i < allPixels.length; i++) {
						if (allPixels[i] == Color.TRANSPARENT) {
							allPixels[i] = Color.WHITE;
						}
					}

					Bitmap bmOut = loadedImage.copy(Bitmap.Config.ARGB_8888, true);
					bmOut.setPixels(allPixels, 0, loadedImage.getWidth(), 0, 0, loadedImage.getWidth(),
							loadedImage.getHeight());

					photoViewRef.get().setImageBitmap(bmOut);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					progressBar.setVisibility(View.GONE);
					if (GalleryFragment.this.loadingFailedToast != null) {
						GalleryFragment.this.loadingFailedToast.show();
					}
				}

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					progressBar.setVisibility(View.VISIBLE);
				}
			});

			// The airline caption is set only for a non-empty airline; otherwise the layout's text
			// stays.
			String txtAirline = photo.airline;
			if (txtAirline != null && !TextUtils.isEmpty(txtAirline)) {
				TextView setMapAirline = (TextView) itemView.findViewById(R.id.set_map_airline);
				setMapAirline.setText(photo.airline);
			}

			// The inflated view itself is the page key, which is why isViewFromObject compares by
			// identity and destroyItem casts the key back to a View.
			container.addView(itemView);
			return itemView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Tells the pager that no existing page keeps its place, so every notifyDataSetChanged
			// rebuilds all pages.
			return POSITION_NONE;
		}

		/**
		 * Only swaps the reference; the pager shows the new list after notifyDataSetChanged is
		 * called.
		 */
		public void setPhotoList(List<PhotoItem> photolist) {
			photos = photolist;
		}
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}
}
