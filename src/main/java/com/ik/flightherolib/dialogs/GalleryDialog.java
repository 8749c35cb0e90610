/*
 * Shows a list of PhotoItems as a swipeable full-screen pager with an "n/total" counter. The
 * constructor builds the whole view right away: it inflates the gallery layout, creates the
 * ImagePagerAdapter over the same list instance, and moves to the starting page. The page-change
 * listener and setViewPageCurrentItem both keep viewPageCurrentItem and the counter in step, and
 * show refreshes the counter once more. Callers that edit photoList then call
 * notifyDataSetChanged, and because the adapter reports every item as POSITION_NONE, all pages are
 * rebuilt.
 */
package com.ik.flightherolib.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ik.flightherolib.R;
import com.ik.flightherolib.objects.PhotoItem;
import com.ik.flightherolib.utils.L;
import com.jazzyviewpager.JazzyViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

public class GalleryDialog extends Dialog {

    /**
     * Acts as a sentinel: only a background color different from this value is applied over the
     * layout's own background.
     */
    public static final int DEFAULT_COLOR = 0x80000000;
    public List<PhotoItem> photoList;
    public JazzyViewPager galleryPhotoViewPager;
    public ImagePagerAdapter mAdapter;
    public int viewPageCurrentItem = 0;
    public TextView pageNumberView;
    /**
     * Used for items not in internet mode and caches in memory only. resetViewBeforeLoading clears
     * a reused view before its new image arrives, and RGB_565 stores two bytes per pixel.
     */
    public DisplayImageOptions memoryOptions = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(true)
            .cacheInMemory(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new FadeInBitmapDisplayer(300))
            .build();
    /**
     * Same as memoryOptions plus a disk cache, and chosen for internet-mode items.
     */
    public DisplayImageOptions discOptions = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(true)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new FadeInBitmapDisplayer(300))
            .build();
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public int backgroundColor = DEFAULT_COLOR;

    public GalleryDialog(Context context) {
        // Passes 0 as the color, which is not DEFAULT_COLOR, so this dialog sets its background to
        // color 0.
        this(context, new ArrayList<PhotoItem>(), 0, 0);
    }

    public GalleryDialog(Context context, List<PhotoItem> photoList, int bgColor) {
        this(context, photoList, 0, bgColor);
    }


    public GalleryDialog(Context context, List<PhotoItem> photoList, int viewPageCurrentItem, int bgColor) {
        super(context, R.style.GalleryDialogTheme);
        // Must come before setContentView, since Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.photoList = photoList;
        this.viewPageCurrentItem = viewPageCurrentItem;
        backgroundColor = bgColor;
        FrameLayout contentView = new FrameLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        contentView.setPadding(0, 0, 0, 0);
        contentView.setLayoutParams(params);
        // Content is inflated here rather than in onCreate, so the views and the pager exist as
        // soon as the dialog is constructed.
        setContentView(this.getCustomContentView(contentView));

    }

    @SuppressLint("ShowToast")
    public View getCustomContentView(ViewGroup parent) {
        View galleryView = this.getLayoutInflater().inflate(R.layout.fragment_gallery, parent, false);
        // Looked up before initViewPager, because page-change callbacks call setCurrImageNumber,
        // which uses this view.
        pageNumberView = (TextView) galleryView.findViewById(R.id.text_number);

        if (backgroundColor != DEFAULT_COLOR) {
            galleryView.setBackgroundColor(backgroundColor);
        }
        initViewPager(galleryView);
        return galleryView;
    }

    public int getViewPageCurrentItem() {
        return viewPageCurrentItem;
    }

    public void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setCurrImageNumber(int num){
        // The counter is hidden for zero or one photo. Otherwise it shows the one-based position,
        // so num 2 with five photos gives "3/5". The size is read live from photoList.
        if(photoList.size()<2){
            pageNumberView.setVisibility(View.GONE);
            return;
        }
        if(pageNumberView.getVisibility() == View.GONE){
            pageNumberView.setVisibility(View.VISIBLE);
        }
        pageNumberView.setText((num+1)+"/"+photoList.size());
    }

    public void setViewPageCurrentItem(int viewPageCurrentItem) {
        this.viewPageCurrentItem = viewPageCurrentItem;
        setCurrImageNumber(this.viewPageCurrentItem);
        // Requires initViewPager to have run. Moving the pager can also fire onPageSelected, which
        // sets the same values again.
        galleryPhotoViewPager.setCurrentItem(viewPageCurrentItem);
    }

    public final void initViewPager(View galleryView) {
        galleryPhotoViewPager = (JazzyViewPager) galleryView.findViewById(R.id.gallery_photo_viewpager);
        mAdapter = new ImagePagerAdapter(photoList);
        galleryPhotoViewPager.setAdapter(mAdapter);
        galleryPhotoViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                viewPageCurrentItem = i;
                setCurrImageNumber(viewPageCurrentItem);
            }
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }
            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // Applies the start index from the constructor, once the adapter already serves photoList.
        galleryPhotoViewPager.setCurrentItem(viewPageCurrentItem);
        L.log("viewPageCurrentItem", viewPageCurrentItem);

    }

    @Override
    public void show() {
        // Refreshes the counter before display, because opening on the page that is already
        // selected fires no page-change event.
        setCurrImageNumber(viewPageCurrentItem);
        super.show();
    }

    public class ImagePagerAdapter extends PagerAdapter {

        public List<PhotoItem> photos;

        public ImagePagerAdapter(List<PhotoItem> photos) {
            this.photos = photos;
        }

        @Override
        public int getCount() {
            return photos.size();
        }


        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            View imageLayout = getLayoutInflater().inflate(R.layout.gallery_viewpager_photoitem, container, false);
            final PhotoView image = (PhotoView) imageLayout.findViewById(R.id.gallery_viewpager_webview);
            final ProgressBar progressBar = (ProgressBar) imageLayout.findViewById(R.id.gallery_viewpager_progressbar);
            progressBar.setIndeterminateDrawable(
                    getContext().getResources().
                            getDrawable(R.drawable.progress_indeterminante));


            PhotoItem item = photos.get(position);
            // Internet-mode items get the disk-caching options, and every other mode gets the
            // memory-only ones.
            DisplayImageOptions displayOptions = item.mode != PhotoItem.IMAGE_LOAD_MODE_INTERNET ? memoryOptions : discOptions;
            // The spinner shows while loading, and the image view comes back on both success and
            // failure, so a failed load leaves an empty photo view rather than a stuck spinner.
            imageLoader.displayImage(item.getImageLoaderPath(), image, displayOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    progressBar.setVisibility(View.VISIBLE);
                    image.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    progressBar.setVisibility(View.GONE);
                    image.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    progressBar.setVisibility(View.GONE);
                    image.setVisibility(View.VISIBLE);
                }
            });

            // The page view is added to the container and returned as its own key, which
            // isViewFromObject matches by identity.
            container.addView(imageLayout);
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View imageLayout = (View) object;
            container.removeView(imageLayout);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes every notifyDataSetChanged destroy and re-create all pages, so edits to
            // photoList show on the pages.
            return POSITION_NONE;
        }
    }

}
