/*
 * Shows the signed-in user's profile pages in a pager and lets the user replace the avatar by
 * picking an image, cropping it in an overlay and uploading it. initUI connects the activity-type
 * spinner to the pager, shows the spinner only on the ActivityUserFragment page, and refreshes
 * userItem from the server. When userItem changes, it tells every pager fragment to reset. Picked
 * images arrive through onActivityResult. The crop overlay then locks the app bar open, posts
 * preview crops on the bus as PhotoEvents, and on confirm uploads the crop, reloads the profile
 * and posts an AuthorizationEvent. Back closes the overlay and unlocks the bar; bus subscribers
 * handle logout and authorization changes.
 */
package com.ik.flightherolib.information.account;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.apihelper.Request;
import com.google.android.material.appbar.AppBarLayout;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.CustomSpinnerAdapter;
import com.ik.flightherolib.appcompat.PermissionsHelper;
import com.ik.flightherolib.bus.AuthorizationEvent;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.PhotoEvent;
import com.ik.flightherolib.information.settings.SettingsActivityNew;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.objects.server.UserItem;
import com.ik.flightherolib.rest.AppRest;
import com.ik.flightherolib.rest.DataLoader;
import com.ik.flightherolib.utils.ActivityResultEvent;
import com.ik.flightherolib.utils.LogoutEvent;
import com.ik.flightherolib.utils.UserPreferences;
import com.lyft.android.scissors.CropView;
import com.melnykov.fab.FloatingActionButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;

import pl.aprilapps.easyphotopicker.EasyImage;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class ProfileActivity extends BaseProfileActivity {

    /**
     * Overlay holding the crop view and its confirm button; it is visible only between picking an
     * image and confirming or pressing back.
     */
    public FrameLayout cropAvatarFragment;
    public CropView cropView;
    public FloatingActionButton cropBt;

    /**
     * Fills the navigation spinner with three filters at positions 0, 1 and 2. The selected
     * position is passed unchanged to setActivityType, so this list order decides which value each
     * choice sends.
     */
    public void addItemsToSpinner() {
        ArrayList<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.all_activity));
        list.add(getResources().getString(R.string.my_activity));
        list.add(getResources().getString(R.string.friends_activity));
        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(getApplicationContext(), list);
        spinnerNav.setAdapter(adapter);

        spinnerNav.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A selection takes effect only while the current page is the
                // ActivityUserFragment. On any other page the choice is dropped, and it is not
                // re-applied when that page is shown later.
                if (pagerAdapter.getName(viewPager.getCurrentItem()).equals(ActivityUserFragment.class.getName()))
                    ((ActivityUserFragment) pagerAdapter.getItem(viewPager.getCurrentItem())).setActivityType(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    @Override
    public void initUI() {
        super.initUI();

        cropAvatarFragment = findViewById(R.id.crop_avatar_fragment);

        addItemsToSpinner();

        // Starts with the first shown page's title and the spinner hidden; the page listener below
        // switches between the two.
        setTitle(pagerAdapter.getTitle(viewPager.getCurrentItem()));
        spinnerNav.setVisibility(View.GONE);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Ordinary pages show their own title. The activity page blanks the title and
                // shows the spinner in its place.
                if (!pagerAdapter.getName(position).equals(ActivityUserFragment.class.getName())) {
                    setTitle(pagerAdapter.getTitle(position));
                    spinnerNav.setVisibility(View.GONE);
                } else {
                    setTitle("");
                    spinnerNav.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Fetches the profile in the background and merges the result into the existing userItem
        // rather than replacing it. Every fragment is then told to reset so it re-reads the merged
        // data. Nothing happens if userItem is null or already equal to the fetched item.
        DataLoader.getProfile(new DataLoader.AsyncCallback<UserItem>() {
            @Override
            public void onResult(UserItem item) {
                if (userItem != null && !userItem.equals(item)) {
                    userItem.merge(item);
                    for (int i = 0; i < pagerAdapter.getCount(); i++) {
                        BaseProfileFragment frag = (BaseProfileFragment) pagerAdapter.getItem(i);
                        frag.resetUser();
                    }
                }
            }
        });

        cropView = findViewById(R.id.crop_view);
        // Crop area height is the display width divided by 1.5, so a 1080 px wide display gives
        // 720 px, a 3:2 box. onImagePicked sets the viewport ratio from the same numbers.
        cropView.getLayoutParams().height = (int) (FlightHero.getInstance().getDisplaySize().x / 1.5f);
    }

    @Subscribe
    public void logout(LogoutEvent event) {
        // Clears the last-joined marker and requests the user count again before the screen
        // closes.
        UserPreferences.clearLastJoinedUpdate();
        DataLoader.getUsersCount(this);

        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-posts the result on the bus so ActivityResultEvent subscribers see it as well.
        // EasyImage then checks whether the result came from its picker.
        BusProvider.post(new ActivityResultEvent(requestCode, resultCode, data));

        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new EasyImage.Callbacks() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
            }

            @Override
            public void onImagePicked(final File imageFile, EasyImage.ImageSource source, int type) {
                // Expands the app bar and disables dragging so the overlay stays in view while
                // cropping. Both onBackPressed and a successful upload restore dragging.
                appBarLayout.setExpanded(true, true);

                final AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) appBarLayout.
                        getLayoutParams()).getBehavior();
                behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                    @Override
                    public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                        return false;
                    }
                });
                cropAvatarFragment.setVisibility(View.VISIBLE);
                cropView = findViewById(R.id.crop_view);
                // The ratio is the width divided by width/1.5, which is 1.5 for any nonzero width.
                // This matches the height set in initUI.
                cropView.setViewportRatio(((float) FlightHero.getInstance().getDisplaySize().x)
                        / (FlightHero.getInstance().getDisplaySize().x / 1.5f));
                cropBt = findViewById(R.id.crop_bt);
                final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
                        .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565);

                // Decodes the picked file synchronously on the main thread as RGB_565 and caches
                // it in memory. The preview crops reuse the same options.
                final Bitmap bitmap = ImageLoader.getInstance().loadImageSync(Uri.fromFile(imageFile).toString(), builder.build());
                cropView.setImageBitmap(bitmap);

                // After 100 ms a first preview crop is made, so the preview shows something before
                // the user touches the image.
                cropView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The timestamp gives each preview its own file name, so the cache
                                // eviction and delete below apply to this crop only.
                                final File file = new File(getCacheDir(), imageFile.getName() + "_temp" + System.currentTimeMillis()
                                        + ".jpg");

                                // Writes the crop as a full-quality JPEG and delivers the
                                // completion on the main thread.
                                Observable<Void> cropObs = Observable.from(cropView.extensions()
                                        .crop().quality(100).format(Bitmap.CompressFormat.JPEG).into(file))
                                        .observeOn(AndroidSchedulers.mainThread());
                                CompositeSubscription cropSubscription = new CompositeSubscription();
                                cropSubscription.add(cropObs.subscribe(new Action1<Void>() {
                                    @Override
                                    public void call(Void aVoid) {
                                        // The crop is decoded, its memory-cache entry evicted and
                                        // the file deleted, leaving only the bitmap, which is
                                        // posted as a PhotoEvent.
                                        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(Uri.fromFile(file).toString(), builder.build());
                                        MemoryCacheUtils.removeFromCache(Uri.fromFile(file).toString(), ImageLoader.getInstance().getMemoryCache());
                                        file.delete();
                                        BusProvider.post(new PhotoEvent(bitmap));
                                    }
                                }, new Action1<Throwable>() {
                                    // Preview failures are ignored; the previous preview stays.
                                    @Override
                                    public void call(Throwable throwable) {
                                    }
                                }));
                            }
                        });
                    }
                }, 100);

                cropView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Each finger lift repeats the same preview crop after 100 ms, so the
                        // preview follows every pan or zoom. Returning false leaves the touch
                        // unconsumed, so CropView still handles its own gestures.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            cropView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            final File file = new File(getCacheDir(), imageFile.getName() + "_temp" + System.currentTimeMillis()
                                                    + ".jpg");
                                            Observable<Void> cropObs = Observable.from(cropView.extensions()
                                                    .crop().quality(100).format(Bitmap.CompressFormat.JPEG).into(file))
                                                    .observeOn(AndroidSchedulers.mainThread());
                                            CompositeSubscription cropSubscription = new CompositeSubscription();
                                            cropSubscription.add(cropObs.subscribe(new Action1<Void>() {
                                                @Override
                                                public void call(Void aVoid) {
                                                    Bitmap bitmap = ImageLoader.getInstance().loadImageSync(Uri.fromFile(file).toString(), builder.build());
                                                    MemoryCacheUtils.removeFromCache(Uri.fromFile(file).toString(), ImageLoader.getInstance().getMemoryCache());
                                                    file.delete();
                                                    BusProvider.post(new PhotoEvent(bitmap));
                                                }
                                            }, new Action1<Throwable>() {
                                                @Override
                                                public void call(Throwable throwable) {
                                                }
                                            }));
                                        }
                                    });
                                }
                            }, 100);
                        }

                        return false;
                    }
                });

                cropBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The final crop goes to a fixed name per source file, so repeated
                        // confirms overwrite the same cache file. That file is uploaded and not
                        // deleted here.
                        final File file = new File(getCacheDir(), imageFile.getName() + "_cropped.jpg");
                        Observable<Void> cropObs = Observable.from(cropView.extensions()
                                .crop().quality(100).format(Bitmap.CompressFormat.JPEG).into(file))
                                .observeOn(AndroidSchedulers.mainThread());
                        CompositeSubscription cropSubscription = new CompositeSubscription();
                        cropSubscription.add(cropObs.subscribe(new Action1<Void>() {
                            @Override
                            public void call(Void aVoid) {
                                // Dragging is restored only after the upload responds. The profile
                                // is then reloaded into userItem, the overlay closed and the bar
                                // collapsed. Posting an AuthorizationEvent lets refreshAccountItem
                                // and other subscribers react.
                                AppRest.sendAvatar(file, new Request.Listener() {
                                    @Override
                                    public void onResponse(Object object) {
                                        behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                                            @Override
                                            public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                                                return true;
                                            }
                                        });

                                        DataLoader.getProfile(userItem, new DataLoader.AsyncCallback<UserItem>() {
                                            @Override
                                            public void onResult(UserItem object) {
                                                cropAvatarFragment.setVisibility(View.GONE);
                                                userItem.merge(object);
                                                appBarLayout.setExpanded(false, false);
                                                BusProvider.post(new AuthorizationEvent(true));
                                            }
                                        });
                                    }
                                });
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // The overlay stays open so the crop can be retried or closed
                                // with back, which also unlocks the app bar.
                            }
                        }));
                    }
                });

            }

            @Override
            public void onCanceled(EasyImage.ImageSource source, int type) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While the overlay is open, back closes it and undoes the crop setup in the same way as a
        // successful upload. It re-enables dragging, collapses the bar and posts an
        // AuthorizationEvent, but uploads nothing. Otherwise normal back handling applies.
        if (cropAvatarFragment.getVisibility() == View.VISIBLE) {
            cropAvatarFragment.setVisibility(View.GONE);
            ((AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) appBarLayout.
                    getLayoutParams()).getBehavior()).setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                    return true;
                }
            });
            appBarLayout.setExpanded(false, false);
            BusProvider.post(new AuthorizationEvent(true));
        } else
            super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile_settings, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens settings with the is_user extra set to 1. The item is still passed to the
        // superclass afterwards.
        if (item.getItemId() == R.id.menu_profile_settings_btn) {
            Intent intent = new Intent(this, SettingsActivityNew.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("is_user", 1);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the result of the camera permission request is handled; other request codes are
        // left to the superclass.
        if (requestCode != PermissionsHelper.MY_PERMISSIONS_CAMERA) {
            return;
        }

        // If camera access was granted, the chooser offering camera and gallery opens; a denial or
        // empty result falls back to the gallery alone.
        if ((grantResults.length > 0)
                && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            // Re-checks the live permission state. If camera access is still not granted, nothing
            // opens at all.
            if (ContextCompat
                    .checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            EasyImage.openChooserWithGallery(this, FlightHero.getInstance().getString(R.string.select_source), 0);
        } else {
            EasyImage.openGallery(this, 0);
        }
    }

    @Subscribe
    public void refreshAccountItem(final AuthorizationEvent event) {
        // Runs on the UI thread because bus events can be posted from other threads. userItem is
        // replaced by the global user only when the event says authorized, a user is logged in,
        // userItem is already set and it differs. Then every fragment resets and the title is
        // refreshed for the current page.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event.isAuthorized && GlobalUser.getInstance().isLoggedIn() && userItem != null &&
                        !userItem.equals(GlobalUser.getInstance().getUserItem())) {
                    userItem = GlobalUser.getInstance().getUserItem();

                    for (int i = 0; i < pagerAdapter.getCount(); i++) {
                        BaseProfileFragment frag = (BaseProfileFragment) pagerAdapter.getItem(i);
                        frag.resetUser();
                    }
                    setTitle(pagerAdapter.getTitle(viewPager.getCurrentItem()));
                }
            }
        });
    }

    /**
     * Writes to the toolbar's title_main text view instead of the default title. The CharSequence
     * overload below does the same.
     */
    @Override
    public void setTitle(int titleId) {
        ((TextView) getToolbar().findViewById(R.id.title_main)).setText(getResources().getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        ((TextView) getToolbar().findViewById(R.id.title_main)).setText(title);
    }

}
